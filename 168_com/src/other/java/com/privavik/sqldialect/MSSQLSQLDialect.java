/*
 * Adapts the Sybase dialect to SQL Server with narrower foreign-key action lists, a cached check
 * for the sys.schemas view, and view DDL read through sp_helptext. getSimpleDDL sends views to
 * getViewDDL and every other type to the parent. getViewDDL switches the connection to the view's
 * catalog, collects the view text, then switches back to the catalog that was current before.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.dialect.Dialect;

public class MSSQLSQLDialect extends SybaseSQLDialect {
	private static String[] deleteActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE };

	private static String[] updateActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE };

	/**
	 * Cached result of haveSysSchemas: null until the first check, then fixed for this instance,
	 * even if a later call passes another connection.
	 */
	private Boolean haveSysSchema;

	public MSSQLSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	public String getName() {
		return "mssql";
	}

	public boolean haveSysSchemas(Connection connection) {
		if (haveSysSchema != null)
			return haveSysSchema.booleanValue();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery("select name from sys.schemas");
			// Success only needs the query to run, not to return a row; any Throwable, of any
			// kind, counts as having no sys.schemas.
			rs.next();
			haveSysSchema = Boolean.TRUE;
			return true;
		} catch (Throwable e) {
			haveSysSchema = Boolean.FALSE;
			return false;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
		}
	}

	public boolean haveGenerateDDL(String type) {
		if (type == null)
			return false;
		// The comparison is case-sensitive, so "view" or "table" returns false.
		if ("TABLE".equals(type))
			return true;
		if ("VIEW".equals(type))
			return true;
		return false;
	}

	public String getSimpleDDL(Connection connection, DDLInfo info)
			throws SQLException, DDLException {
		if ("VIEW".equals(info.getType()))
			return getViewDDL(connection, info);
		return super.getSimpleDDL(connection, info);
	}

	public String getViewDDL(Connection connection, DDLInfo info)
			throws SQLException, DDLException {
		String VIEW_QUERY = "{call sp_helptext (?)}";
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
			// For example, schema dbo and view v1 give "dbo.v1".
			String name = schema + "." + viewName;
			String command = getUseCatalogCommand(connection, catalog, useQuote);
			// sp_helptext resolves the name in the current database, so the connection is switched
			// to the view's catalog first.
			stmt.execute(command);

			ps = connection.prepareStatement(VIEW_QUERY);
			ps.setString(1, name);
			rs = ps.executeQuery();
			// The view text comes back split over several rows; the pieces are joined with no
			// separator, and null or empty rows are skipped.
			while (rs.next()) {
				String text = rs.getString(1);
				if (text != null && text.length() > 0)
					buf.append(text);
			}

		} catch (Throwable e) {
			// The error is reported and not rethrown, so the caller gets whatever text was
			// collected, which may be empty.
			String message = Messages.MESQLDialect_Error_generate_DDL;
			SQLExplorerPlugin.error(message, e);
		} finally {
			// Restoring the earlier catalog leaves the connection's catalog as the caller had it,
			// whether or not the read succeeded.
			try {
				String command = getUseCatalogCommand(connection,
						currentCatalog, useQuote);
				stmt.execute(command);
			} catch (Throwable e) {
			}
			try {
				stmt.close();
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
		}
		return buf.toString();
	}
}
