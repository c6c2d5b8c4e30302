/*
 * Treats Derby columns whose default starts with 'AUTOINCREMENT: as auto-increment and clears that
 * default, so it is not reused as a literal value. The DB2 parent's catalog query is skipped for
 * Derby.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class DerbySQLDialect extends Db2SQLDialect {

	public DerbySQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public void setColumnAddedInfo(Connection connection, METable table,
			boolean useQuote) throws SQLException {
		super.setColumnAddedInfo(connection, table, useQuote);
		MEColumn columns[] = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			String defaultValue = columns[i].getDefaultValue();
			if (defaultValue != null
					&& defaultValue.startsWith("'AUTOINCREMENT:")) {
				columns[i].setAutoIncrement(true);
				columns[i].setDefaultValue(null);
			}
		}
	}
}
