/*
 * MySQL dialect that builds foreign key statements, table DDL and column details from MySQL's own
 * SHOW commands. Adding a foreign key writes an index and a constraint with the same name in one
 * alter table statement. getAdvancedDDL takes the CREATE TABLE text from the server, loads the
 * table model, clears the PRIMARY key name, and may append index statements. setColumnAddedInfo
 * refines size, auto increment, default and uniqueness from SHOW COLUMNS.
 */
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.dialect.Dialect;

public class MySQLSQLDialect extends MESQLDialect {
	/**
	 * Update and delete offer the same four actions. Each getter returns its static array itself.
	 */
	private static String[] updateActions = new String[] { TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
	 TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT};
	private static String[] deleteActions = new String[] { TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
	 TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT};

	public MySQLSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	/**
	 * Example: fk1 from child(a) to parent(id) gives alter table child  add index fk1(a), add
	 * constraint fk1 foreign key (a) references parent(id), with quoting from getQualifiedName.
	 */
	public String getAddForeignKeyConstraintString(Connection connection,MEImportedKey foreignKey, boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		String catalog = foreignKey.getFkCatalog();
		String schema = foreignKey.getFkSchema();
		String tableName = foreignKey.getFkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, catalog, schema, tableName, useQuote));
		buffer.append(" ");
		// add index index_name (col_name, ...)
		String fkName = foreignKey.getFkName();
		String fkNameQ = TableEditUtil.getQualifiedName(connection,fkName,useQuote);
		buffer.append(" add index ");
		buffer.append(fkNameQ);
		buffer.append("(");
		buffer.append(addColumns(connection, foreignKey.getFkColumns(), useQuote));
		buffer.append("),");
		
		//add constraint [symbol] foreign key (col_name, ...)references tbl_name (col_name,...)
		buffer.append(" add constraint ");
		buffer.append(fkNameQ);
		buffer.append(" foreign key (");
		buffer.append(addColumns(connection, foreignKey.getFkColumns(), useQuote));
		buffer.append( ")" );
		buffer.append(" references ");
		catalog = foreignKey.getPkCatalog();
		schema = foreignKey.getPkSchema();
		tableName = foreignKey.getPkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection,catalog, schema, tableName, useQuote));
		buffer.append("(");
		buffer.append(addColumns(connection, foreignKey.getPkColumns(), useQuote));
		buffer.append(")");
		// Each rule clause is added only when the dialect reports support for it; the rule code
		// and its prefix are passed to addRule.
		if (supportDeleteRule()) {
			short rule = foreignKey.getDeleteRule();
			addRule(buffer, rule, " on delete ");
		}
		if (supportUpdateRule()) {
			short rule = foreignKey.getUpdateRule();
			addRule(buffer, rule, " on update ");
		}

		return buffer.toString();
	}
	public String getDropForeignKeyConstraintString(Connection connection,MEImportedKey foreignKey, boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		String catalog = foreignKey.getFkCatalog();
		String schema = foreignKey.getFkSchema();
		String tableName = foreignKey.getFkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection,catalog,schema,tableName,useQuote ));
		buffer.append(" ");
		// The key is named on its own, not qualified with its table, as MySQL's drop foreign key
		// form expects.
		buffer.append(" drop foreign key ");
		String fkName = foreignKey.getFkName();
		buffer.append(TableEditUtil.getQualifiedName(connection,fkName,useQuote ));
		return buffer.toString();
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	public boolean requestOnTableInDropIndex() {
		return true;
	}

	// table DDL from "SHOW CREATE TABLE", indexes appended by the connection's dialect
	public String getAdvancedDDL(Connection connection, DDLInfo info) throws DDLException, SQLException {
		// Only TABLE is handled. A view or any other type throws DDLException with the type in the
		// message.
		if(!info.getType().equals("TABLE")) throw new DDLException("DDL isn't implemented for type "+info.getType());

		ResultSet rs = null;
		Statement st = null;
		StringBuffer buffer = new StringBuffer();
		try {
			st = connection.createStatement();
			StringBuilder query = new StringBuilder("SHOW CREATE TABLE ");
			query.append( TableEditUtil.getQualifiedName(connection, info.getCatalog(), info.getSchema(),info.getName(),info.isUseQuote() ));
			rs = st.executeQuery( query.toString() );
			while (rs.next()) {
				// Column 2 of SHOW CREATE TABLE holds the statement. Each row gets the dialect's
				// command separator and a newline.
				buffer.append(rs.getString(2)).append(getCommandSeparator()).append("\n");
			}
			rs.close();
			
			// addTableInfo clears a PRIMARY key name on the loaded model before any index
			// statements are built from it.
			METable table = getMETable(connection, info);
			addTableInfo(table);

			if(info.isGenerateIndexes()){
				// Index text comes from the dialect that TableEditUtil returns for the connection,
				// which may be a different object from this one.
				MESQLDialect dialect = TableEditUtil.getDialect(connection);
				String indexes = dialect.getIndexesString(connection, info, table);
				buffer.append(indexes);
			}

		} finally {
			if (rs != null)try{rs.close();}catch(SQLException exc){};
			if (st != null)try{st.close();}catch(SQLException exc){};
		}
		return buffer.toString();
	}

	/**
	 * all columns
	 */
	public void setColumnAddedInfo(Connection connection, METable table, boolean useQuote ) throws SQLException {
		ResultSet rs = null;
		Statement st = null;
		MEColumn []columns =  table.getColumns();
		try{
			st = connection.createStatement();
			// Fields are read by position: 1 name, 2 type, 4 key, 5 default, 6 extra.
			StringBuilder query = new StringBuilder("SHOW COLUMNS FROM ");
			query.append( TableEditUtil.getQualifiedName(connection, table.getCatalog(), table.getSchema(),table.getName(),useQuote ));
			
			rs = st.executeQuery(query.toString() );
			while(rs.next()){
				String colName = rs.getString(1);
				MEColumn column = findColumn(columns,colName);
				// Only a column whose name equals the row's field exactly is updated. Rows for
				// other names are skipped.
				if(column != null && colName != null && colName.equals(column.getName())){
					//"Type"
					String type = rs.getString(2);
					// A type with no parenthesis, such as text or date, has no declared size, so
					// the size is cleared. varchar(20) keeps its size.
					if(type.indexOf("(") ==-1 ) column.setSize(null);

					//"Key"
					String key = rs.getString(4);
					//"Default"
					String dflt = rs.getString(5);
					//"Extra" 
					String extra = rs.getString(6);
					
					//AutoIncrement
					column.setAutoIncrement( extra != null && extra.equals("auto_increment") );

					//Dflt
					if(dflt != null && dflt.equals("NULL") ) dflt = null;
					// The string NULL was already turned into no default, which leaves the
					// column's existing default unchanged. Other defaults are quoted, so 0 becomes
					// '0', except the current timestamp function on timestamp and datetime columns.
					if(dflt != null ) {
						// The function test ignores case on both values, so DATETIME with
						// current_timestamp(3) also stays unquoted.
						boolean tsFunc = (type.toLowerCase().startsWith("timestamp") || type.toLowerCase().startsWith("datetime")) && dflt.toUpperCase().startsWith("CURRENT_TIMESTAMP");
						// Embedded quotes are doubled, so O'Brien becomes 'O''Brien'.
						if(!tsFunc) dflt = "'"+dflt.replace("'", "''")+"'";
						column.setDefaultValue(dflt);
					}

					//Is unique
					if(key != null && key.equals("UNI") ) column.setUnique(true);
					
				}
			}	
			rs.close();
		}finally{
			if (rs != null)try{rs.close();}catch(SQLException exc){};
			if (st != null)try{st.close();}catch(SQLException exc){};
		}
	}

	/**
	 * Check content of table column.
	 * Optimizing of column size.
	 * @return -1 for a null type name, 0 for text and blob, 2 for the tiny, medium and long text and blob types
	 */
	public int checkSizeForName(String typeName) {
		if(typeName == null) return -1;
		// Names are compared in lowercase, so TEXT gives 0 like text. Names not listed here go to
		// the base class.
		String name = typeName.toLowerCase();
		if(name.equals("text")) return 0;
		if(name.equals("mediumtext")) return 2;
		if(name.equals("longtext")) return 2;
		if(name.equals("tinytext")) return 2;
		if(name.equals("blob")) return 0;
		if(name.equals("mediumblob")) return 2;
		if(name.equals("longblob")) return 2;
		if(name.equals("tinyblob")) return 2;
		return super.checkSizeForName(typeName);
	}

	/**
	 * drops the primary key name PRIMARY reported by MySQL
	 */
	public void addTableInfo(METable meTable) {
		// The check matches case exactly, so a key named primary in lowercase keeps its name.
		if(meTable.getPkName()!=null && meTable.getPkName().equals("PRIMARY"))meTable.setPkName(null);
	}

	public String getName() {
		return "mysql";
	}
}
