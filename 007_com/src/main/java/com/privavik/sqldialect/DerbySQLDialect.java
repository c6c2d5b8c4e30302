/*
 * Derby dialect that reuses the Db2 behaviour, except that auto increment comes from each column's
 * default text instead of the syscat catalog, which the parent skips for this class.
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

	// a default value starting with 'AUTOINCREMENT: marks an auto increment column
	public void setColumnAddedInfo(Connection connection, METable table, boolean useQuote) throws SQLException {
		super.setColumnAddedInfo(connection, table, useQuote);
		MEColumn[] columns = table.getColumns();
		for(int i = 0; i < columns.length; i++) {
			String defaultValue = columns[i].getDefaultValue();
			// Any default starting with this quoted prefix sets auto increment and clears the
			// default, so the marker is not kept as a literal default value.
			if(defaultValue != null && defaultValue.startsWith("'AUTOINCREMENT:")) {
				columns[i].setAutoIncrement(true);
				columns[i].setDefaultValue(null);
			}
		}
	}

}
