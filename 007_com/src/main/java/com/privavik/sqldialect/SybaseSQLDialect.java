/*
 * Sybase dialect for the table editor that restricts foreign-key actions to NO ACTION, drops
 * indexes by bracketed table and index name, and detects identity columns. Column lookup and view
 * DDL both switch the connection to the target catalog with a use command, run their query, and
 * then switch back in a finally block to the catalog saved at the start. View DDL is built from
 * syscomments text rows, while other DDL types go to the superclass.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.dialect.Dialect;

public class SybaseSQLDialect extends MESQLDialect {

	/**
	 * Only NO ACTION is offered for either rule, and supportDeleteRule and supportUpdateRule both
	 * report false.
	 */
	private static String[] updateActions = new String[] { TableEditUtil.KEY_NO_ACTION };

	private static String[] deleteActions = new String[] { TableEditUtil.KEY_NO_ACTION };

	public SybaseSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public boolean useSchemaPrefix() {
		return false;
	}

	public String getDropIndexString(Connection connection, MEIndex index, boolean useQuote)
			throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("drop ");
		buffer.append("index ");
		// Quoting is forced off because the brackets added below already delimit each name, giving
		// the form drop index [table].[index].
		useQuote = false;
		buffer.append("[");
		buffer.append(TableEditUtil.getQualifiedName(connection, index.getTableName(), useQuote));
		buffer.append("].");
		buffer.append("[");
		buffer
				.append(getIndexNameQuailifier(connection, index, useQuote));
		buffer.append("]");
		return buffer.toString();
	}

	public boolean supportDeleteRule() {
		return false;
	}

	public boolean supportUpdateRule() {
		return false;
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	/**
	 * Marks identity columns as auto-increment, using sp_columns in the
	 * table's catalog.
	 */
	public void setColumnAddedInfo(Connection connection, METable table, boolean useQuote)
			throws SQLException {
		CallableStatement cstmt = null;
		Statement simplestmt = null;
		ResultSet rs = null;
		String currentCatalog = null;
		try {
			// Saved so the finally block can restore it after the use command below changes the
			// current database.
			currentCatalog = connection.getCatalog();
			simplestmt = connection.createStatement();
			// sp_columns runs in the table's catalog; brackets go around the catalog name only
			// when quoting is requested.
			if (useQuote)
				simplestmt.execute("use [" + table.getCatalog() + "]");
			else
				simplestmt.execute("use " + table.getCatalog());
			String query = "{ call sp_columns (?, ?, ?, ?, ?) }";
			cstmt = connection.prepareCall(query);
			// Table and schema go through processEscapes, while the catalog and the all-columns
			// pattern '%' are passed as they are.
			cstmt.setString(1, processEscapes(table.getName()));
			cstmt.setString(2, processEscapes(table.getSchema()));
			cstmt.setString(3, table.getCatalog());
			cstmt.setString(4, "%");
			cstmt.setInt(5, 3);
			rs = cstmt.executeQuery();
			while (rs.next()) {
				String columnName = rs.getString(4);
				String dateType = rs.getString(6);
				if (dateType == null)
					continue;
				// Type text containing 'identity' in any case marks the column, so 'int identity'
				// becomes type 'int' with auto-increment set.
				if (dateType.toLowerCase().indexOf("identity") > -1) {
					MEColumn column = findColumn(table.getColumns(), columnName);
					String type = dateType.toLowerCase().replaceAll("identity", "").trim();
					column.setType(type);
					column.setAutoIncrement(true);
				}
			}
		} catch (Throwable e) {
			// Any failure is printed and not rethrown; columns changed before it keep their
			// changes.
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			// switch back to the connection's original catalog
			if (simplestmt != null && currentCatalog != null && currentCatalog.length() > 0) {
				// Restoring is skipped when the original catalog was null or empty, and a failed
				// restore is ignored so the closes below still run.
				String catalogStmt = null;
				if (useQuote)
					catalogStmt = "use [" + currentCatalog + "]";
				else
					catalogStmt = "use " + currentCatalog;
				try {
					simplestmt.execute(catalogStmt);
				} catch (Exception e1) {

				}
			}
			if (simplestmt != null) {
				try {
					simplestmt.close();
				} catch (SQLException e1) {
				}
			}

			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException e) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Turns backslash escapes into bracketed characters for sp_columns
	 * patterns.
	 */
	private static String processEscapes(String pattern) {
		// Each backslash wraps the next character in brackets, so MY\_TAB becomes MY[_]TAB. A
		// trailing lone backslash is dropped, and null or backslash-free input is returned as is.
		if (pattern != null && pattern.indexOf('\\') != -1) {
			int len = pattern.length();
			StringBuffer buf = new StringBuffer(len + 10);
			for (int i = 0; i < len; i++) {
				if (pattern.charAt(i) != '\\') {
					buf.append(pattern.charAt(i));
				} else if (i < len - 1) {
					buf.append('[');
					buf.append(pattern.charAt(++i));
					buf.append(']');
				}
			}
			return buf.toString();
		}
		return pattern;

	}

	public String getName() {
		return "sybase";
	}

	public boolean haveGenerateDDL(String type) {
		// Only the exact upper-case types TABLE and VIEW report DDL support; null and any other
		// value give false.
		if (type == null) {
			return false;
		}
		if ("TABLE".equals(type)) {
			return true;
		}
		if ("VIEW".equals(type)) {
			return true;
		}
		return false;
	}

	public String getSimpleDDL(Connection connection, DDLInfo info) throws SQLException,
			DDLException {
		// Views are read from syscomments; every other type goes to the superclass.
		if ("VIEW".equals(info.getType())) {
			return getViewDDL(connection, info);
		} else {
			return super.getSimpleDDL(connection, info);
		}
	}

	public String getViewDDL(Connection connection, DDLInfo info) throws SQLException,
			DDLException {
		String VIEW_QUERY = "select text from syscomments where id=object_id(?)";

		StringBuffer buf = new StringBuffer();
		String catalog = info.getCatalog();
		String schema = info.getSchema();
		String viewName = info.getName();
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		String currentCatalog = null;
		boolean useQuote = info.isUseQuote();
		try {
			stmt = connection.createStatement();
			currentCatalog = connection.getCatalog();
			// object_id is given schema.view, so schema s and view v give s.v, looked up after
			// switching to the view's catalog.
			String name = schema + "." + viewName;
			String command = getUseCatalogCommand(connection, catalog, useQuote);
			stmt.execute(command);
			ps = connection.prepareStatement(VIEW_QUERY);
			ps.setString(1, name);
			rs = ps.executeQuery();
			// The view text is stored across syscomments rows. Each row is appended followed by a
			// newline, and an empty row adds only the newline.
			while (rs.next()) {
				String text = rs.getString(1);
				if (text != null && text.length() > 0) {
					buf.append(text);
				}
				buf.append("\n");
			}
		} catch (Throwable e) {
			// Errors are reported through the plugin, and whatever text was collected so far is
			// returned.
			String message = Messages.MESQLDialect_Error_generate_DDL;
			SQLExplorerPlugin.error(message, e);
		} finally {
			// Each cleanup step catches Throwable on its own, so a null statement or a failed
			// catalog switch does not skip the later closes.
			try {
				String command = getUseCatalogCommand(connection, currentCatalog, useQuote);
				stmt.execute(command);
			} catch (Throwable e) {

			}
			try {
				rs.close();
			} catch (Throwable e) {

			}
			try {
				ps.close();
			} catch (Throwable e) {

			}
			try {
				stmt.close();
			} catch (Throwable e) {

			}
		}
		return buf.toString();
	}
}
