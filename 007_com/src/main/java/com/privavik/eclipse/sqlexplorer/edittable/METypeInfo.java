package com.privavik.eclipse.sqlexplorer.edittable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the database's type information (DatabaseMetaData.getTypeInfo): the type's name and
 * its java.sql.Types code, with what it takes when declared.
 */
public class METypeInfo {

	private final String _name;

	private final int _sqlCode;

	private final int _precision;

	private final String _createParams;

	public METypeInfo(ResultSet rs) throws SQLException {
		_name = rs.getString("TYPE_NAME"); //$NON-NLS-1$
		_sqlCode = rs.getInt("DATA_TYPE"); //$NON-NLS-1$
		_precision = rs.getInt("PRECISION"); //$NON-NLS-1$
		_createParams = rs.getString("CREATE_PARAMS"); //$NON-NLS-1$
	}

	public String getName() {
		return _name;
	}

	public int getSqlCode() {
		return _sqlCode;
	}

	public int getPrecision() {
		return _precision;
	}

	/** The parameters the type takes when declared (e.g. "length"), or null. */
	public String getCreateParams() {
		return _createParams;
	}

	public String toString() {
		return _name;
	}
}
