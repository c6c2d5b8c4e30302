package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One column of an index, from a row of DatabaseMetaData.getIndexInfo: 0 index name, 1 unique,
 * 2 qualifier, 3 type, 4 position, 5 column, 6 ascending or descending.
 */
public class IndexDetailRow {

	private final Object[] values = new Object[7];

	public IndexDetailRow(ResultSet rs) throws SQLException {
		values[0] = rs.getString("INDEX_NAME"); //$NON-NLS-1$
		values[1] = rs.getBoolean("NON_UNIQUE") ? Messages.IndexDetailRow_no : Messages.IndexDetailRow_yes; //$NON-NLS-1$
		values[2] = rs.getString("INDEX_QUALIFIER"); //$NON-NLS-1$
		short type = rs.getShort("TYPE"); //$NON-NLS-1$
		values[3] = type == DatabaseMetaData.tableIndexClustered ? Messages.IndexDetailRow_clustered
				: type == DatabaseMetaData.tableIndexHashed ? Messages.IndexDetailRow_hashed : Messages.IndexDetailRow_other;
		values[4] = Short.valueOf(rs.getShort("ORDINAL_POSITION")); //$NON-NLS-1$
		values[5] = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
		values[6] = rs.getString("ASC_OR_DESC"); //$NON-NLS-1$
	}

	public String getName() {
		return (String) values[0];
	}

	public String getIndexQualifier() {
		return (String) values[2];
	}

	public Object getValue(int property) {
		return values[property];
	}
}
