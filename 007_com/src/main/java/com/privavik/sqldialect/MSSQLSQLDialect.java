/*
 * SQL Server dialect built on the Sybase one. It narrows foreign key actions to no action and
 * cascade, caches whether sys.schemas can be queried, and builds view DDL from the server's stored
 * view text. For a view, getSimpleDDL switches to the view's catalog, calls sp_helptext with
 * schema.view, joins the returned rows, and then switches back to the catalog that was current
 * before. Tables go to the inherited path.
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
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE};

	private static String[] updateActions = new String[] {
		TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE};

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

	/**
	 * Stays null until haveSysSchemas first runs. From then on it holds that answer for the life
	 * of this object, whichever connection asks later.
	 */
	private Boolean haveSysSchema;

	// check "name" field in "sys.schemas" table
	public boolean haveSysSchemas(Connection con) {
		if(haveSysSchema!=null) return haveSysSchema.booleanValue();
		Statement st = null;
		ResultSet rs = null;
		try{
			st = con.createStatement();
			// Any failure, such as a missing table or a driver error, is caught below and stored
			// as false. Success needs only that the query runs, not that it returns a row.
			rs = st.executeQuery("select name from sys.schemas");
			rs.next();
			haveSysSchema = Boolean.TRUE;
			return true;
		}catch(Throwable t){
			haveSysSchema = Boolean.FALSE;
			return false;
		}finally{
			if(st != null) try{st.close();}catch(SQLException exc){};
			if(rs != null) try{rs.close();}catch(SQLException exc){};
		}
	}

	/**
	 * Only TABLE and VIEW are supported. Null and every other type, for example PROCEDURE, give
	 * false.
	 */
	public boolean haveGenerateDDL(String type) {
		if(type == null) return false;
		if("TABLE".equals(type)) return true;
		if("VIEW".equals(type)) return true;
		return false;
	}

	public String getSimpleDDL(Connection connection, DDLInfo info) throws SQLException, DDLException {
		if("VIEW".equals(info.getType())) return getViewDDL(connection, info);
		return super.getSimpleDDL(connection, info);
	}

	public String getViewDDL(Connection connection, DDLInfo info) throws SQLException, DDLException {
		//Using system procedure 'sp_helptext'
		final String VIEW_QUERY = "{call sp_helptext (?)}";
		
		StringBuffer buf = new StringBuffer();
		String catalog = info.getCatalog();
		String schema = info.getSchema();
		String viewName = info.getName();
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		String currentCatalog = null;
		boolean useQuote = info.isUseQuote();
		try{
			st = connection.createStatement();
			currentCatalog = connection.getCatalog();
			String fullViewName = schema + "." + viewName;
			// Switching catalogs first lets sp_helptext resolve the schema.view name in the target
			// database. currentCatalog is saved just before this, so the finally block can switch
			// back.
			String setCatalogCommand = getUseCatalogCommand(connection, catalog, useQuote);
			st.execute(setCatalogCommand);
			ps = connection.prepareStatement(VIEW_QUERY );
			// Example: schema dbo and view v1 pass dbo.v1, joined without quotes whatever useQuote
			// says.
			ps.setString(1, fullViewName );
			rs = ps.executeQuery();
			while(rs.next()){
				String viewCommand = rs.getString(1);
				// sp_helptext can return the definition over several rows. They are appended with
				// no separator, and null or empty rows are skipped.
				if(viewCommand != null && viewCommand.length() > 0)buf.append(viewCommand);
			}
		}catch (Throwable exc){
			String msg = Messages.MESQLDialect_Error_generate_DDL;
			SQLExplorerPlugin.error(msg, exc);
		}finally{
			try{
				// Switches back to the catalog that was active before the call. Failures here and
				// in the closes below are ignored.
				String setCatalogCommand = getUseCatalogCommand(connection, currentCatalog, useQuote);
				st.execute(setCatalogCommand);
			}catch(Throwable exc){};
			try{rs.close();}catch(Throwable exc){};
			try{ps.close();}catch(Throwable exc){};
			try{st.close();}catch(Throwable exc){};
		}

		return buf.toString();
	}
}
