// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a connection's metadata, with tables as ITableInfo.
package net.sourceforge.dorlaria.fw.sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLDatabaseMetaData {
	private DatabaseMetaData _md;
	private java.sql.Connection _conn;

	public SQLDatabaseMetaData(DatabaseMetaData md) {
		_md = md;
	}

	/** The connection's metadata, read when first asked for. */
	public SQLDatabaseMetaData(java.sql.Connection conn) {
		_conn = conn;
	}

	public DatabaseMetaData getJDBCMetaData() throws SQLException {
		if (_md == null) {
			_md = _conn.getMetaData();
		}
		return _md;
	}

	public String getDatabaseProductName() throws SQLException {
		return getJDBCMetaData().getDatabaseProductName();
	}

	public String getIdentifierQuoteString() throws SQLException {
		return getJDBCMetaData().getIdentifierQuoteString();
	}

	public String[] getTableTypes() throws SQLException {
		List<String> types = new ArrayList<String>();
		try (ResultSet rs = getJDBCMetaData().getTableTypes()) {
			while (rs.next()) types.add(rs.getString(1).trim());
		}
		return types.toArray(new String[types.size()]);
	}

	public ITableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ITableInfo> tables = new ArrayList<ITableInfo>();
		String quote = getIdentifierQuoteString();
		try (ResultSet rs = getJDBCMetaData().getTables(catalog, schemaPattern, tableNamePattern, types)) {
			while (rs.next()) {
				tables.add(new TableInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), quote));
			}
		}
		return tables.toArray(new ITableInfo[tables.size()]);
	}

	public String getCatalogSeparator() throws SQLException {
		return getJDBCMetaData().getCatalogSeparator();
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return getJDBCMetaData().supportsCatalogsInDataManipulation();
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return getJDBCMetaData().supportsSchemasInDataManipulation();
	}
}
