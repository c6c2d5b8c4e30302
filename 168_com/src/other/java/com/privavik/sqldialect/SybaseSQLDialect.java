/*
 * Sybase dialect that allows only NO ACTION foreign key rules and brackets the table and index
 * names in DROP INDEX. It detects identity columns by switching the connection to the table's
 * database, calling sp_columns, and switching back. View DDL is read from syscomments. For tables,
 * getSimpleDDL uses the base implementation.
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
	private static String[] updateActions = new String[] { TableEditUtil.KEY_NO_ACTION };
	private static String[] deleteActions = new String[] { TableEditUtil.KEY_NO_ACTION };
	
	public SybaseSQLDialect(Dialect dialect) {
		super(dialect);
	}
	
	public boolean useSchemaPrefix(){
		return false;
	}
	
	public String getDropIndexString(Connection connection, MEIndex index,boolean useQuote) throws SQLException{
		StringBuffer buffer = new StringBuffer();
		buffer.append("drop ");
		buffer.append("index ");
		useQuote = false; // names are wrapped in brackets instead
		buffer.append("[");
		buffer.append(TableEditUtil.getQualifiedName(connection,index.getTableName(), useQuote));
		buffer.append("]");
		buffer.append(".");
		buffer.append("[");
		buffer.append(getIndexNameQuailifier(connection,index,useQuote));
		buffer.append("]");
		
		return buffer.toString();	
	}
	
	public boolean supportDeleteRule(){
		return false;
	}
	public boolean supportUpdateRule(){
		return false;
	}
	public String[] getDeleteActions(){
		return deleteActions;
	}
	public String[] getUpdateActions(){
		return updateActions;
	}
	
	/**
	 * The connection's current database is switched to the table's catalog for the sp_columns
	 * call. It is switched back in finally only when the original catalog name is non-null and
	 * non-empty. Every error is printed and swallowed, so no exception reaches the caller.
	 */
	public void setColumnAddedInfo(Connection conn, METable table,boolean useQuote) throws SQLException{
		CallableStatement cstmt = null;
		Statement simplestmt = null;
		ResultSet rs = null;
		String currentCatalog = null;
		try{
			currentCatalog = conn.getCatalog();
			simplestmt = conn.createStatement();
			if(useQuote){
				simplestmt.execute(new StringBuffer("use [").append(table.getCatalog()).append("]").toString());
			}else{
				simplestmt.execute(new StringBuffer("use ").append(table.getCatalog()).toString());
			}
			String query = "{ call sp_columns (?, ?, ?, ?, ?) }";
			cstmt = conn.prepareCall(query);
			// Name and schema patterns go through processEscapes to turn backslash escapes into
			// bracket form.
			cstmt.setString(1, processEscapes(table.getName()));
			cstmt.setString(2, processEscapes(table.getSchema()));
			cstmt.setString(3, table.getCatalog());
			cstmt.setString(4, "%");
			cstmt.setInt(5, 3);
			rs = cstmt.executeQuery();
			while (rs.next()) {
				String columnName = rs.getString(4);
				String dateType = rs.getString(6);
				// A type name containing "identity" marks the column as auto-increment and keeps
				// the remaining text as its type. For example, "numeric identity" becomes type
				// "numeric".
				if(dateType!=null && dateType.toLowerCase().indexOf("identity")>-1){
					MEColumn column = findColumn(table.getColumns(),columnName);
					String type = dateType.toLowerCase().replaceAll("identity", "").trim();
					column.setType(type);
					column.setAutoIncrement(true);
				}
			}
		}catch(Throwable t){
			System.out.println(t.getMessage());
			t.printStackTrace();
		}finally{
			if(simplestmt!=null && currentCatalog!=null && currentCatalog.length()>0){
				String catalogStmt;
				if(useQuote){
					catalogStmt = new StringBuffer("use [").append(currentCatalog).append("]").toString();
				}else{
					catalogStmt = new StringBuffer("use ").append(currentCatalog).toString();
				}
				try{
					simplestmt.execute(catalogStmt);
				}catch(Exception e){}
			}
			if(simplestmt!=null){
				try {
					simplestmt.close();
				} catch (SQLException e) {}
			}
			
			if(cstmt!=null){
				try {
					cstmt.close();
				} catch (SQLException e) {}
			}
			
			if(rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {}
			}
		}
	}
	
	/**
	 * Rewrites each backslash-escaped character as a bracketed literal: "a\_b" becomes "a[_]b". A
	 * trailing lone backslash is dropped. Null, or a string with no backslash, is returned
	 * unchanged.
	 */
	private static String processEscapes(String pattern) {
		if (pattern == null || pattern.indexOf('\\') == -1)
			return pattern;
		int len = pattern.length();
		StringBuffer buf = new StringBuffer(len + 10);
		for (int i = 0; i < len; i++) {
			if (pattern.charAt(i) != '\\')
				buf.append(pattern.charAt(i));
			else if (i < len - 1) {
				buf.append('[');
				buf.append(pattern.charAt(++i));
				buf.append(']');
			}
		}
		return buf.toString();
	}

	public String getName() {
		return "sybase";
	}
	
	/**
	 * 
	 * Currently only support table & view ddls.
	 *  
	 */
	public boolean haveGenerateDDL(String type){
		if(type==null)
			return false;
		if("TABLE".equals(type))
			return true;
		else if("VIEW".equals(type))
			return true;
		else
			return false;
	}
	/**
	 * For Simple Sybase DDL.
	 *
	 */
	public String getSimpleDDL(Connection con,DDLInfo info)throws SQLException,DDLException{
		// Views get their text from syscomments. Every other type goes to the base class.
		if("VIEW".equals(info.getType())){
			return getViewDDL(con,info);
		}else{
			return super.getSimpleDDL(con,info);
		}
	}
	
	/**
	 * Looks up the view by "schema.view" through object_id. String.valueOf turns a null schema
	 * into the text "null".
	 */
	public String getViewDDL(Connection conn,DDLInfo info)throws SQLException,DDLException{
		final String VIEW_QUERY = "select text from syscomments where id=object_id(?)";
		StringBuffer buf = new StringBuffer();
		String catalog = info.getCatalog();
		String schema = info.getSchema();
		String viewName = info.getName();
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		String currentCatalog = null;
		boolean useQuote = info.isUseQuote();
		try{
			stmt = conn.createStatement();
			currentCatalog = conn.getCatalog();
			String name = new StringBuffer(String.valueOf(schema)).append(".").append(viewName).toString();
			String command = getUseCatalogCommand(conn,catalog, useQuote);
			stmt.execute(command);
			ps = conn.prepareStatement(VIEW_QUERY);
			ps.setString(1,name);
			rs = ps.executeQuery();
			// The text rows are appended in the order returned, each followed by a newline,
			// including rows with null or empty text.
			while (rs.next()) {	
				String text = rs.getString(1);
				if(text!=null && text.length()>0){
					buf.append(text);
				}
				buf.append("\n");
			}
		}catch(Throwable cause){
			String message = Messages.MESQLDialect_Error_generate_DDL; 
			SQLExplorerPlugin.error(message,cause);
		}finally{
			// Each cleanup catches Throwable, so a statement or result set left null by an early
			// failure does not stop the remaining steps.
			try{
				String command = getUseCatalogCommand(conn,currentCatalog, useQuote);
				stmt.execute(command);
			}catch(Throwable cause){
				
			}
			
			try{
				rs.close();
			}catch(Throwable cause){
				
			}
			try{
				stmt.close();
			}catch(Throwable cause){
			}
			try{
				ps.close();
			}catch(Throwable cause){
				
			}
		}
		return buf.toString();
	}
}
