/*
 * PostgreSQL dialect that turns off the schema prefix and ASC/DESC index options, qualifies DROP
 * INDEX by the index's own schema, and marks serial-typed columns as auto-increment after the base
 * class has loaded them.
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

	public PostgreSQLSQLDialect(Dialect dialect) {
		super(dialect);
	}
	
	public boolean useSchemaPrefix(){
		return false;
	}
	
	public boolean supportsAscDesc(){
		return false;
	}
	
	/**
	 * Produces text such as "drop index public.idx_name". Whether the parts are quoted depends on
	 * TableEditUtil.getQualifiedName and useQuote.
	 */
	public String getDropIndexString(Connection connection, MEIndex index,boolean useQuote) throws SQLException{
		StringBuffer buffer = new StringBuffer();
		buffer.append("drop ");
		buffer.append("index ");
		String schema = index.getSchema();
		buffer.append(TableEditUtil.getQualifiedName(connection,schema,useQuote));
		buffer.append(".");
		buffer.append(TableEditUtil.getQualifiedName(connection,index.getName(), useQuote));
		return buffer.toString();	
	}
	
	
	public void setColumnAddedInfo(Connection conn, METable table,boolean useQuote) throws SQLException{
		super.setColumnAddedInfo(conn,table,useQuote);
		MEColumn[] cols = table.getColumns();
		for(int i=0;i<cols.length;i++){
			// The check is a case-sensitive substring test, so "serial" and "bigserial" match but
			// "SERIAL" does not.
			if(cols[i]!=null && cols[i].getType()!=null && cols[i].getType().indexOf("serial")>-1){
				cols[i].setAutoIncrement(true);
			}
		}
	}
}
