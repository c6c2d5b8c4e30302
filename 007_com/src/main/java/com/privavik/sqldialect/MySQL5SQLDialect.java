/*
 * MySQL 5 dialect that adds view DDL to the inherited MySQL table handling. For a view it switches
 * to the view's catalog, builds the text with one of two queries chosen by server version, and
 * then switches back to the previous catalog. Errors are logged rather than thrown, so the result
 * is whatever text was collected before the failure.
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

public class MySQL5SQLDialect extends MySQLSQLDialect {

	public MySQL5SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	/**
	 * Only TABLE and VIEW qualify. Null and every other type give false.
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
		final String VIEW_QUERY ="select view_definition from information_schema.views " + 
		                         "where table_schema=? and table_name=? ";
		StringBuffer buf = new StringBuffer();
		String catalog = info.getCatalog();
		// The server's major and minor version from the connection metadata choose which query
		// runs below.
		int major = connection.getMetaData().getDatabaseMajorVersion();
		int minor = connection.getMetaData().getDatabaseMinorVersion();
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		String currentCatalog = null;
		boolean useQuote = info.isUseQuote();
		try{
			st = connection.createStatement();
			currentCatalog = connection.getCatalog();
			String setCatalogQuery = getUseCatalogCommand(connection, catalog, useQuote);
			st.execute(setCatalogQuery);
			
			// Example: versions 5.1 and 5.7 use SHOW CREATE VIEW. Version 5.0, and any version
			// whose major number is not 5, use the information_schema query.
			if(major == 5 && minor >= 1) {
				final String query = "SHOW CREATE VIEW ";
				StringBuilder query_s = new StringBuilder(query);
				
				query_s.append( TableEditUtil.getQualifiedName(connection, info.getCatalog(), info.getSchema(),info.getName(),info.isUseQuote() ) );
				
				// The qualified name is concatenated into the statement text, not bound as a
				// parameter, so any quoting comes from getQualifiedName with the info's useQuote
				// flag.
				ps = connection.prepareStatement(query_s.toString() );				
				rs = ps.executeQuery();

				while(rs.next()){
					// Column 2 of SHOW CREATE VIEW holds the CREATE statement. A newline follows
					// every row, even an empty one.
					String viewCommand = rs.getString(2);
					if(viewCommand != null && viewCommand.length() > 0)buf.append(viewCommand);
					buf.append("\n");
				}
			} else {
				ps = connection.prepareStatement(VIEW_QUERY );
				// The catalog is bound as table_schema and the name as table_name. getSchema is
				// used only in the qualified name of the header.
				ps.setString(1, info.getCatalog() );
				ps.setString(2, info.getName() );
				rs = ps.executeQuery();
				// information_schema supplies only the view body, so a CREATE OR REPLACE VIEW
				// header with the qualified name is written before it.
				buf.append("CREATE OR REPLACE VIEW ");
				buf.append( TableEditUtil.getQualifiedName(connection, info.getCatalog(), info.getSchema(),info.getName(),info.isUseQuote() ) );
				buf.append(" AS \n");
				
				while(rs.next()){
					String viewCommand = rs.getString(1);
					if(viewCommand != null && viewCommand.length() > 0)buf.append(viewCommand);
					buf.append("\n");
				}
			}
			
			
		}catch (Throwable exc){
			String msg = Messages.MESQLDialect_Error_generate_DDL;
			SQLExplorerPlugin.error(msg, exc);
		}finally{
			try{
				String setCatalogQuery = getUseCatalogCommand(connection, currentCatalog, useQuote);
				st.execute(setCatalogQuery);
			}catch(Throwable exc){};
			try{rs.close();}catch(Throwable exc){};
			try{ps.close();}catch(Throwable exc){};
			try{st.close();}catch(Throwable exc){};
		}

		String ddl = buf.toString();
		return ddl;
	}
}
