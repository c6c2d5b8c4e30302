/*
 * Db2 dialect that narrows the foreign key action lists and adds identity detection on top of the
 * inherited column metadata. Column details are first filled by the base class. A syscat.columns
 * query for the table's schema and name then sets each matching column's auto increment flag.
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
	 * The getters return these static arrays themselves, so every caller shares the same
	 * instances.
	 */
	private static String[] deleteActions = { TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE, TableEditUtil.KEY_SET_NULL,
			TableEditUtil.KEY_RESTRICT };
	private static String[] updateActions = { TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_RESTRICT };

	public Db2SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	public void setColumnAddedInfo(Connection connection,METable table,boolean useQuote) throws SQLException {
		// The generic step runs first, so any auto increment value it set is then overwritten for
		// every column the catalog query finds.
		super.setColumnAddedInfo(connection,table,useQuote);
		
		// Instances of the Derby subclass stop after the generic step and never run the syscat
		// query. That subclass takes auto increment from the column defaults instead.
		if(this instanceof DerbySQLDialect) return;
		String sql = "select colname,identity,remarks from syscat.columns where tabschema=? and tabname=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MEColumn[]columns = table.getColumns();
		try{
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, table.getSchema());
			stmt.setString(2, table.getName());
			rs = stmt.executeQuery();
			while(rs.next()){
				String colname = rs.getString("COLNAME");
				// Rows whose name matches no column of the table are skipped.
				MEColumn column = findColumn(columns,colname);
				if(column != null){					
					//identity
					String identityString = rs.getString("IDENTITY");
					// The check ignores case, so y or Y marks an identity column. Null or any
					// other value sets auto increment to false.
					boolean identity = identityString != null && "Y".equals(identityString.toUpperCase());
					column.setAutoIncrement(identity);
				}
			}
			rs.close();
		}finally{
			if(rs!=null){
				try{
					rs.close();
				}catch(SQLException exc){};
			}
			if(stmt != null){
				try{
					stmt.close();
				}catch(SQLException exc){};
			}
		}
	}

	public String getName() {
		return "db2";
	}

}
