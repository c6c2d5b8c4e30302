/*
 * Gives DB2 its own foreign-key action lists and marks identity columns as auto-increment. After
 * the base class fills in column details, it reads the syscat.columns catalog view for the table.
 * The Derby subclass reuses this class but skips that catalog query.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class Db2SQLDialect extends MESQLDialect {
	/**
	 * DB2 offers four ON DELETE actions here but only two ON UPDATE actions.
	 */
	private static String[] deleteActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
			TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT };

	private static String[] updateActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_RESTRICT };

	public Db2SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	public void setColumnAddedInfo(Connection connection, METable table,
			boolean useQuote) throws SQLException {
		super.setColumnAddedInfo(connection, table, useQuote);
		// Derby inherits from this class but uses its own auto-increment rule, so it returns once
		// the base-class work is done.
		if (this instanceof DerbySQLDialect)
			return;

		// The schema and table name are bound exactly as the METable holds them, so they must
		// match the stored catalog names.
		String sql = "select colname,identity,remarks from syscat.columns"
				+ " where tabschema=? and tabname=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MEColumn[] columns = table.getColumns();
		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, table.getSchema());
			stmt.setString(2, table.getName());
			rs = stmt.executeQuery();
			while (rs.next()) {
				String colname = rs.getString("COLNAME");
				// Catalog rows for columns that are not in the table's list are ignored.
				MEColumn column = findColumn(columns, colname);
				if (column != null) {
					String identityString = rs.getString("IDENTITY");
					// Only "Y" in any case counts as identity; null or any other value sets
					// auto-increment to false, replacing what the base class set.
					boolean identity = identityString != null
							&& "Y".equals(identityString.toUpperCase());
					column.setAutoIncrement(identity);
				}
			}
			rs.close();
		} finally {
			// Failures while closing are ignored so they cannot hide an exception thrown by the
			// query.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e1) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
	}

}
