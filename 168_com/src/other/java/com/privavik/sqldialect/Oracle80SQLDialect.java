/*
 * For Oracle 8.0, index information comes straight from JDBC DatabaseMetaData.getIndexInfo, with
 * the caller's arguments passed through unchanged, in place of the Oracle 9 parent's version.
 */
package com.privavik.sqldialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class Oracle80SQLDialect extends Oracle9SQLDialect {
	public Oracle80SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public ResultSet getIndexInfo(Connection connection, String catalog,
			String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		return meta.getIndexInfo(catalog, schema, table, unique, approximate);
	}
}
