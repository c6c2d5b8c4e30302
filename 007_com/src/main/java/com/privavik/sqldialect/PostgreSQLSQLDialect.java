/*
 * PostgreSQL dialect that turns off schema prefixes and ASC/DESC index options. It drops indexes
 * by schema-qualified name and, after the superclass has filled in column details, marks serial
 * columns as auto-increment.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class PostgreSQLSQLDialect extends MESQLDialect {

	public PostgreSQLSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public boolean useSchemaPrefix() {
		return false;
	}

	public boolean supportsAscDesc() {
		return false;
	}

	public String getDropIndexString(Connection connection, MEIndex index, boolean useQuote)
			throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("drop ");
		buffer.append("index ");
		String schema = index.getSchema();

		// Produces drop index <schema>.<index> without the table name; both parts go through
		// getQualifiedName with the caller's quoting choice.
		buffer.append(TableEditUtil.getQualifiedName(connection, schema, useQuote));
		buffer.append(".");
		buffer.append(TableEditUtil.getQualifiedName(connection, index.getName(), useQuote));
		return buffer.toString();
	}

	public void setColumnAddedInfo(Connection connection, METable table, boolean useQuote)
			throws SQLException {
		super.setColumnAddedInfo(connection, table, useQuote);
		MEColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null && columns[i].getType() != null) {
				// The match is case-sensitive on the type text, so 'serial' and 'bigserial' count
				// while 'SERIAL' does not; null columns and null types are skipped.
				if (columns[i].getType().indexOf("serial") > -1) {
					columns[i].setAutoIncrement(true);
				}
			}

		}

	}

}
