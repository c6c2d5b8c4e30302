/*
 * Oracle dialect that inherits everything from Oracle9SQLDialect except index lookup. Index lookup
 * goes to the JDBC driver's DatabaseMetaData rather than to the data dictionary query, with every
 * argument passed through unchanged.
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

	/**
	 * Uses the JDBC metadata API for index information.
	 */
	@Override
	public ResultSet getIndexInfo(Connection connection, String catalog,
			String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		return meta.getIndexInfo(catalog, schema, table, unique, approximate);
	}

}
