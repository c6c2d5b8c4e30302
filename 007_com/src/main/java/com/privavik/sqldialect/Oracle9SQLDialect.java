/*
 * Oracle dialect for the table editor that reads index, column and comment metadata straight from
 * the ALL_* data dictionary views and builds DDL through the DBMS_METADATA package. getAdvancedDDL
 * first sets session transform parameters, then queries the object DDL and its dependent comment
 * and index DDL, and at the end resets the session to its defaults. setColumnAddedInfo runs the
 * superclass step before adding table and column comments. Foreign-key update options are narrowed
 * to NO ACTION, and update rules are reported as unsupported.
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
	private static String[] updateActions = new String[] { TableEditUtil.KEY_NO_ACTION };

	/**
	 * Delete options offered in the editor: no action, cascade, set null and restrict.
	 */
	private static String[] deleteActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
			TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT };

	public Oracle9SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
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
	 * Reads index information from the Oracle data dictionary instead of the
	 * JDBC API. Columns: table cat, table schema, table name, non unique,
	 * index qualifier, index name, type, ordinal position, column name,
	 * asc or desc, cardinality, pages, filter condition.
	 */
	public java.sql.ResultSet getIndexInfo(java.sql.Connection con,
			java.lang.String catalog, java.lang.String schema,
			java.lang.String tableName, boolean unique, boolean approximate)
			throws java.sql.SQLException {

		// The first branch yields one statistics row per table (type 0, cardinality from num_rows,
		// pages from blocks). The second yields one row per indexed column, with NON_UNIQUE 0 for
		// UNIQUE indexes and 1 otherwise, and asc_or_desc 'D' only for descending columns. The
		// ordering puts the statistics row first (non_unique 0, type 0), then unique index
		// columns, then non-unique ones, with each index's columns in position order.
		String sql = "select "
				+ "null as table_cat"
				+ ", owner as table_schem"
				+ ",table_name"
				+ ",0 as NON_UNIQUE"
				+ ",null as index_qualifier"
				+ ",null as index_name"
				+ ",0 as type"
				+ ",0 as ordinal_position"
				+ ",null as column_name"
				+ ",null as asc_or_desc"
				+ ",num_rows as cardinality"
				+ ",blocks as pages"
				+ ",null as filter_condition from all_tables where table_name = ? and owner = ? "
				+ "union "
				+ "select "
				+ "null as table_cat"
				+ ",i.table_owner as table_schem"
				+ ",i.table_name"
				+ ",decode (i.uniqueness,'UNIQUE',0,1)"
				+ ",i.owner as index_qualifier"
				+ ",i.index_name"
				+ ",1 as type"
				+ ",c.column_position as ordinal_position"
				+ ",c.column_name"
				+ ",decode(c.descend,'DESC','D',null) as asc_or_desc"
				+ ",i.distinct_keys as cardinality"
				+ ",i.leaf_blocks as pages"
				+ ",null as filter_condition from all_indexes i,all_ind_columns c where i.table_name = ? and i.table_owner = ? "
				+ "and i.index_name = c.index_name" + " and "
				+ "i.table_owner = c.table_owner and " + "i.table_name = c."
				+ "table_name" + " and i.owner = c.index_owner "
				+ "order by non_unique,type,index_name,ordinal_position";

		PreparedStatement stmt = con.prepareStatement(sql);
		// Parameters 1 and 2 bind the table branch and 3 and 4 bind the index branch; each branch
		// takes the table name then the owner, so these calls must follow the placeholder order.
		stmt.setString(1, tableName);
		stmt.setString(2, schema);
		stmt.setString(3, tableName);
		stmt.setString(4, schema);

		// The statement stays open because closing it would also close the returned result set;
		// releasing both is left to the caller.
		return stmt.executeQuery();
	}

	/**
	 * Reads column information from the Oracle data dictionary. Numeric types
	 * without a precision are reported with a column size of 0.
	 */
	public ResultSet getColumns(Connection connection, String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// DECODE turns Oracle type names into java.sql.Types codes, for example VARCHAR2 to 12 and
		// NUMBER to 3, and any unlisted name falls to 1111 (OTHER). column_size takes
		// data_precision when set; otherwise NUMBER and FLOAT report 0 and other types report
		// data_length, so VARCHAR2(30) gives 30 and NUMBER(10,2) gives 10. Each filter is a LIKE
		// with '/' as the escape character, so a literal underscore must arrive as '/_'.
		String sql = "SELECT NULL AS table_cat,t.owner AS table_schem, t.table_name AS table_name, t.column_name AS column_name, DECODE (t.data_type,'CHAR',1,'VARCHAR2',12,'NUMBER',3,'LONG',-1,'DATE',91,'RAW',-3, 'LONG RAW',-4,'BLOB',2004,'CLOB',2005,'BFILE', -13,'FLOAT',6,'TIMESTAMP(6)',93, 'TIMESTAMP(6) WITH TIME ZONE', -101,'TIMESTAMP(6) WITH LOCAL TIME ZONE',-102,'INTERVAL YEAR(2) TO MONTH',-103,'INTERVAL DAY(2) TO SECOND(6)',-104,'BINARY_FLOAT',100,'BINARY_DOUBLE',101,1111) AS data_type, t.data_type AS type_name, DECODE (t.data_precision, null,decode(t.data_type, 'NUMBER',0, 'FLOAT',0, 'DOUBLE',0, 'REAL',0,t.data_length), t.data_precision) AS column_size, 0 AS buffer_length, t.data_scale AS decimal_digits, 10 AS num_prec_radix, DECODE (t.nullable,'N',0,1) AS nullable, NULL AS remarks, t.data_default AS column_def, 0 AS sql_data_type, 0 AS sql_datetime_sub, t.data_length AS char_octet_length, t.column_id AS ordinal_position, DECODE (t.nullable,'N','NO','YES') AS is_nullable  FROM all_tab_columns t WHERE t.owner LIKE ? ESCAPE '/' "
				+ "  AND t.table_name LIKE ? ESCAPE '/' "
				+ "  AND t.column_name LIKE ? ESCAPE '/' ORDER BY table_schem,table_name,ordinal_position ";
		PreparedStatement stmt = connection.prepareStatement(sql);
		stmt.setString(1, schemaPattern);
		stmt.setString(2, tableNamePattern);
		stmt.setString(3, columnNamePattern);
		return stmt.executeQuery();
	}

	public String getAdvancedDDL(Connection connection, DDLInfo info)
			throws DDLException, SQLException {
		CallableStatement cstmt = null;
		CallableStatement cstmtDefault = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// Resets all session transform parameters to their defaults. This statement stays open
			// so the finally block can run it again and leave the session as it was found.
			cstmtDefault = connection
					.prepareCall("{ call  DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,?) }");
			cstmtDefault.setString(1, "DEFAULT");
			cstmtDefault.execute();
			// Passing false leaves storage, tablespace and segment attribute clauses out of the
			// generated DDL.
			cstmt = connection
					.prepareCall("{ call  DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,?, false) }");
			cstmt.setString(1, "STORAGE");
			cstmt.execute();
			cstmt.setString(1, "TABLESPACE");
			cstmt.execute();
			cstmt.setString(1, "SEGMENT_ATTRIBUTES");
			cstmt.execute();
			cstmt.close();
			// Passing true includes constraints and emits them as separate ALTER TABLE statements
			// rather than inline.
			cstmt = connection
					.prepareCall("{ call  DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,?, true) }");
			cstmt.setString(1, "CONSTRAINTS");
			cstmt.execute();
			cstmt.setString(1, "CONSTRAINTS_AS_ALTER");
			cstmt.execute();
			String sql = null;
			if (info.isGenerateType()) {
				sql = "SELECT DBMS_METADATA.GET_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, info.getType());
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				rs = stmt.executeQuery();
				// No row means there is no DDL; the finally block still restores the session
				// defaults before null is returned.
				if (!rs.next()) {
					return null;
				}
				Clob clob = rs.getClob(1);
				// The whole CLOB is read in one call; positions start at 1 and the length is cast
				// to int.
				String txt = clob.getSubString(1, (int) clob.length());
				buffer.append(txt);
				rs.close();
				stmt.close();
			}
			if (info.isGenerateComment()) {
				sql = "SELECT DBMS_METADATA.GET_DEPENDENT_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, "COMMENT");
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				// A failure here, such as for an object with no comments, is swallowed so the
				// remaining parts are still returned.
				try {
					rs = stmt.executeQuery();
					if (rs.next()) {
						Clob clob = rs.getClob(1);
						String txt = clob.getSubString(1,
								(int) clob.length());
						buffer.append(txt);
					}
				} catch (SQLException e) {
				} finally {
					if (rs != null) {
						rs.close();
					}
					stmt.close();
				}
			}
			if (info.isGenerateIndexes()) {
				sql = "SELECT DBMS_METADATA.GET_DEPENDENT_DDL(?,?,?) FROM DUAL";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, "INDEX");
				stmt.setString(2, info.getName());
				stmt.setString(3, info.getSchema());
				// As with comments, an error here leaves the index DDL out without failing the
				// call.
				try {
					rs = stmt.executeQuery();
					if (rs.next()) {
						Clob clob = rs.getClob(1);
						String txt = clob.getSubString(1,
								(int) clob.length());
						buffer.append(txt);
					}
				} catch (SQLException e) {
				} finally {
					if (rs != null) {
						rs.close();
					}
					stmt.close();
				}
			}
		} finally {
			try {
				if (cstmtDefault != null) {
					// Re-runs the DEFAULT reset still bound to this statement, undoing the
					// transforms set above for the rest of the session.
					cstmtDefault.execute();
					cstmtDefault.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
		return buffer.toString();
	}

	public void setColumnAddedInfo(Connection connection, METable table,
			boolean useQuote) throws SQLException {
		// The superclass fills the columns first; the comments below replace remarks only when
		// Oracle holds a non-empty comment.
		super.setColumnAddedInfo(connection, table, useQuote);
		String sqlTables = "select comments from all_tab_comments where owner=? and table_name=? and table_type=?";
		String sqlColumns = "select column_name,comments from all_col_comments where owner=? and table_name=? ";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MEColumn[] columns = table.getColumns();
		try {

			stmt = connection.prepareStatement(sqlTables);
			stmt.setString(1, table.getSchema());
			stmt.setString(2, table.getName());
			// Only rows of type TABLE are read, so a view's entry in all_tab_comments is not
			// picked up.
			stmt.setString(3, "TABLE");
			rs = stmt.executeQuery();
			if (rs.next()) {
				String remarks = rs.getString("COMMENTS");
				if (remarks != null && remarks.length() > 0) {
					table.setRemarks(remarks);
				}
			}
			rs.close();
			// The first statement is closed before stmt is reused, since the finally block closes
			// only the last one.
			stmt.close();
			stmt = connection.prepareStatement(sqlColumns);
			stmt.setString(1, table.getSchema());
			stmt.setString(2, table.getName());
			rs = stmt.executeQuery();
			while (rs.next()) {
				String colname = rs.getString("COLUMN_NAME");
				// Comment rows for columns not found in the table's column array are skipped.
				MEColumn column = findColumn(columns, colname);
				if (column != null) {
					String remarks = rs.getString("COMMENTS");
					if (remarks != null && remarks.length() > 0) {
						column.setRemarks(remarks);
					}
				}
			}
			// Closing again in finally is harmless, because JDBC treats closing an already closed
			// result set as a no-op.
			rs.close();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Dialect identifier, which OracleSQLDialect and Oracle80SQLDialect also inherit.
	 */
	public String getName() {
		return "oracle";
	}

	public int checkSize(METypeInfo typeInfo) {
		// NUMBER always yields 0 whatever its precision; other types, and a null typeInfo, are
		// left to the superclass.
		if (typeInfo != null && typeInfo.getName().equalsIgnoreCase("NUMBER")) {
			return 0;
		} else {
			return super.checkSize(typeInfo);
		}
	}
}
