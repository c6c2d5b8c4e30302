/*
 * Oracle dialect for the table editor that replaces the generic index and column metadata lookups
 * with queries on Oracle's ALL_* dictionary views. It builds table DDL through DBMS_METADATA
 * session transform parameters, which are reset to defaults before and after each call. It also
 * adds table and column comments once the base class has filled in the columns, and it limits
 * foreign key rules to a fixed set of actions.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.METypeInfo;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class Oracle9SQLDialect extends MESQLDialect {

	/**
	 * Only NO ACTION is offered for updates, which matches supportUpdateRule returning false.
	 */
	private static String[] updateActions = new String[] {
		TableEditUtil.KEY_NO_ACTION
	};
	private static String[] deleteActions = new String[] {
		TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
		TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT
	};
	
	public Oracle9SQLDialect(Dialect dialect) {
		super(dialect);
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}
	public String[] getUpdateActions() {
		return updateActions;
	}

	public boolean supportUpdateRule() {
		return false;
	}
	/**
	 * Returns a union of two parts: one table-statistics row of type 0 with no index name, taking
	 * cardinality and pages from all_tables, plus one row for each indexed column of each index,
	 * taken from all_indexes joined to all_ind_columns.
	 */
	public ResultSet getIndexInfo(Connection conn, String catalog, String schema,String table, boolean unique,boolean approximate) throws SQLException {
		// The sort places the statistics row first. For example, a unique index also has
		// NON_UNIQUE 0 (decode maps 'UNIQUE' to 0 and anything else to 1), but its type is 1, so
		// it sorts after the type-0 row. Within an index, columns follow column_position.
		String sql = "select null as table_cat,  owner as table_schem,  table_name,  0 as NON_UNIQUE,  null as index_qualifier,  null as index_name,  0 as type,  0 as ordinal_position,  null as column_name,  null as asc_or_desc,  num_rows as cardinality,  blocks as pages,  null as filter_condition  from all_tables  where table_name = ? "
				+ "and owner = ?   union   select null as table_cat,  i.table_owner as table_schem,  i.table_name,  decode (i.uniqueness,  'UNIQUE',  0,  1),  i.owner as index_qualifier,  i.index_name,  1 as type,  c.column_position as ordinal_position,  c.column_name,  decode(c.descend, 'DESC', 'D', null) as asc_or_desc,  i.distinct_keys as cardinality,  i.leaf_blocks as pages,  null as filter_condition  from all_indexes i,all_ind_columns c "
				+ "where  i.table_name = ? "
				+ "and i.table_owner = ? "
				+ "and i.index_name = c.index_name  and i.table_owner = c.table_owner  and i.table_name = c.table_name  and i.owner = c.index_owner "
		+ "order by non_unique,  type,  index_name,  ordinal_position";
		// Table and schema are bound twice, once for each half of the union. Both halves match
		// exactly with '=' rather than a pattern.
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, table);
		stmt.setString(2, schema);
		stmt.setString(3, table);
		stmt.setString(4, schema);
		return stmt.executeQuery();
	}
	
    /**
     * Builds column metadata from all_tab_columns. DECODE turns each listed Oracle type name into
     * a fixed numeric code and uses 1111 for any other name, including other TIMESTAMP or INTERVAL
     * precisions.
     */
    public ResultSet getColumns(Connection conn, String catalog, String schema,String table, String column) throws SQLException {
		// When data_precision is NULL, column_size is 0 for NUMBER, FLOAT, DOUBLE and REAL and
		// data_length for other types. A VARCHAR2(30) column therefore reports 30, and an
		// unconstrained NUMBER reports 0.
		String sql = "SELECT NULL AS table_cat, "
				+ "t.owner AS table_schem, "
				+ "t.table_name AS table_name, "
				+ "t.column_name AS column_name, "
				+ "DECODE (t.data_type, "
				+ "'CHAR', 1, "
				+ "'VARCHAR2', 12, "
				+ "'NUMBER', 3, "
				+ "'LONG', -1, "
				+ "'DATE', 91, "
				+ "'RAW', -3, "
				+ "'LONG RAW', -4, "
				+ "'BLOB', 2004, "
				+ "'CLOB', 2005, "
				+ "'BFILE', -13, "
				+ "'FLOAT', 6, "
				+ "'TIMESTAMP(6)', 93, "
				+ "'TIMESTAMP(6) WITH TIME ZONE', -101, "
				+ "'TIMESTAMP(6) WITH LOCAL TIME ZONE',-102, "
				+ "'INTERVAL YEAR(2) TO MONTH',-103, "
				+ "'INTERVAL DAY(2) TO SECOND(6)',-104, "
				+ "'BINARY_FLOAT',100, "
				+ "'BINARY_DOUBLE',101, "
				+ "1111) AS data_type, "
				+ "t.data_type AS type_name, "
				+ "DECODE (t.data_precision, "
				+ "null,"
				+ "decode(t.data_type, 'NUMBER',0, 'FLOAT',0, 'DOUBLE',0, 'REAL',0,t.data_length), "
				+ "t.data_precision) AS column_size, "
				+ "0 AS buffer_length, "
				+ "t.data_scale AS decimal_digits, "
				+ "10 AS num_prec_radix, "
				+ "DECODE (t.nullable, 'N', 0, 1) AS nullable, "
				+ "NULL AS remarks, "
				+ "t.data_default AS column_def, "
				+ "0 AS sql_data_type, "
				+ "0 AS sql_datetime_sub, "
				+ "t.data_length AS char_octet_length, "
				+ "t.column_id AS ordinal_position, "
				+ "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable "
				+ " FROM all_tab_columns t"
				+ " WHERE t.owner LIKE ? ESCAPE '/'  "
				+ "AND t.table_name LIKE ? ESCAPE '/' "
				+ "  AND t.column_name LIKE ? ESCAPE '/' "
		+ "ORDER BY table_schem, " 
	    + "table_name, "
	    + "ordinal_position ";
		// Schema, table and column are LIKE patterns with '/' as the escape character. Under SQL
		// rules a NULL bound here matches no rows.
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, schema);
		stmt.setString(2, table);
		stmt.setString(3, column);
		return stmt.executeQuery();
	}

	/**
	 * get advance DDL for table
	 * @param connection
	 * @param info DDLInfo object with ddl info
	 */
	public String getAdvancedDDL(Connection connection,DDLInfo info)
	throws DDLException, SQLException {
		
		
		// cstmtDefault is also used in the finally block to put every session transform back to
		// its default, so flags set here do not carry over to later DBMS_METADATA calls on this
		// connection.
		CallableStatement cstmt = null;
		CallableStatement cstmtDefault = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer buffer = new StringBuffer();
		try{
			cstmtDefault = connection.prepareCall("{ call  DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,?) }");
			cstmtDefault.setString(1, "DEFAULT");
			cstmtDefault.execute();
			
			// One two-argument call is re-executed for each flag. CONSTRAINTS_AS_ALTER is always
			// true, so any constraints included come out as separate ALTER statements rather than
			// inside CREATE.
			cstmt = connection.prepareCall("{ call  DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,?, ?) }");
			cstmt.setString(1, "STORAGE");
			cstmt.setBoolean(2,info.isGenerateStorage());
			cstmt.execute();
			
			cstmt.setString(1, "TABLESPACE");
			cstmt.setBoolean(2,info.isGenerateTablespace());
			cstmt.execute();
			
			cstmt.setString(1, "SEGMENT_ATTRIBUTES");
			cstmt.setBoolean(2,info.isGenerateSegment());
			cstmt.execute();
			
			cstmt.setString(1, "CONSTRAINTS");
			cstmt.setBoolean(2,info.isGenerateImportedKeys());
			cstmt.execute();
			
			cstmt.setString(1, "CONSTRAINTS_AS_ALTER");
			cstmt.setBoolean(2,true);
			cstmt.execute();
			

			String sql = null;
			// If GET_DDL returns no row the method returns null. The finally block still restores
			// the defaults and closes the statements.
			if(info.isGenerateType()){
				sql = "SELECT DBMS_METADATA.GET_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, info.getType());
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				rs = stmt.executeQuery();
				if(rs.next()){
					Clob clob = rs.getClob(1);
					// The whole CLOB is read from position 1. Its length is cast to int.
					String txt =clob.getSubString(1, (int) clob.length());
					buffer.append(txt);
				}else{
					return null;
				}
				rs.close();
				stmt.close();
			}
			
			// Any SQLException from the comment query is ignored, so the table DDL gathered so far
			// is still returned.
			if(info.isGenerateComment()){
				sql = "SELECT DBMS_METADATA.GET_DEPENDENT_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, "COMMENT");
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				try{
					rs = stmt.executeQuery();
					if(rs.next()){
						Clob clob = rs.getClob(1);
						String txt =clob.getSubString(1, (int) clob.length());
						buffer.append(txt);
					}
				}catch(SQLException e){
					
				}finally{
					if(rs!=null)
						rs.close();
					stmt.close();
				}
			}
			
			// The index DDL follows the same pattern: a failure of the query is ignored and the
			// buffer keeps what was already appended.
			if(info.isGenerateIndexes()){
				sql = "SELECT DBMS_METADATA.GET_DEPENDENT_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, "INDEX");
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				try{
					rs = stmt.executeQuery();
					if(rs.next()){
						Clob clob = rs.getClob(1);
						String txt =clob.getSubString(1, (int) clob.length());
						buffer.append(txt);
					}
				}catch(SQLException e){
					
				}finally{
					if(rs!=null)
						rs.close();
					stmt.close();
				}
			}
			
		}finally{
			// Each cleanup step has its own try, so a failure in one does not skip the others.
			// Restoring the defaults runs before the statement is closed.
			try {
				if(cstmtDefault!=null){
					cstmtDefault.execute(); //set default
					cstmtDefault.close();
				}
			} catch (SQLException e) {}
			
			try {
				if(cstmt!=null)
					cstmt.close();
			} catch (SQLException e) {}
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {}
			try {
				if(stmt!=null)
					stmt.close();
			} catch (SQLException e) {}
	
		}//finally
		return buffer.toString();
	}
	
	/**
	 * Runs the base class first so that the table's columns exist, then reads the table comment
	 * and the column comments.
	 */
	public void setColumnAddedInfo(Connection conn, METable table,boolean useQuote)throws SQLException {
		super.setColumnAddedInfo(conn,table,useQuote);
		String sqlTables = "select comments from all_tab_comments where owner=? and table_name=? and table_type=?";
		String sqlColumns = "select column_name,comments from all_col_comments where owner=? and table_name=? ";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MEColumn[] columns = table.getColumns();
		try{
			stmt = conn.prepareStatement(sqlTables);
			stmt.setString(1,table.getSchema());
			stmt.setString(2,table.getName());
			// Only rows with table_type 'TABLE' are read, so a comment stored for a view of the
			// same name is not picked up.
			stmt.setString(3,"TABLE");
			rs = stmt.executeQuery();
			if(rs.next()){
				String remarks = rs.getString("COMMENTS");
				// Null or empty comments leave any existing remarks unchanged.
				if(remarks!=null && remarks.length()>0){
					table.setRemarks(remarks);
				}
			}
			
			rs.close();
			stmt.close();
			
			stmt = conn.prepareStatement(sqlColumns);
			stmt.setString(1,table.getSchema());
			stmt.setString(2,table.getName());
			rs = stmt.executeQuery();

			while (rs.next()) {
				String colname = rs.getString("COLUMN_NAME");
				// Comment rows for column names that findColumn cannot match are skipped.
				MEColumn column = findColumn(columns,colname);
				if(column!=null){
					String remarks = rs.getString("COMMENTS");
					if(remarks!=null && remarks.length()>0){
						column.setRemarks(remarks);
					}
				}
			}
			rs.close();
		}finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {}
			}
			if(stmt!=null){
				try {
					stmt.close();
				} catch (SQLException e) {}
			}
		}
	}

	public String getName() {
		return "oracle";
	}
	
	/**
	 * NUMBER reports a size of 0 here. Any other type, or a null info, goes to the base class.
	 */
	public int checkSize(METypeInfo info){
		if(info!=null && info.getName().equalsIgnoreCase("NUMBER")){
			return 0;
		}else{
			return super.checkSize(info);
		}
	}
}
