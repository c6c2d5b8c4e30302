/*
 * Produces MySQL-specific DDL and metadata: foreign-key add and drop statements, table DDL from
 * SHOW CREATE TABLE, column details from SHOW COLUMNS, size rules for text and blob types, and
 * removal of the automatic PRIMARY key name. getAdvancedDDL takes the CREATE statement, loads the
 * table through getMETable, tidies it with addTableInfo, and optionally appends index statements
 * from the dialect registered for the connection.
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

	private static String[] updateActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
			TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT };

	private static String[] deleteActions = new String[] {
			TableEditUtil.KEY_NO_ACTION, TableEditUtil.KEY_CASCADE,
			TableEditUtil.KEY_SET_NULL, TableEditUtil.KEY_RESTRICT };

	public MySQLSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

	/**
	 * Builds one ALTER TABLE that adds an index and a constraint with the same name on the
	 * foreign-key columns, e.g. "alter table t  add index fk1(a), add constraint fk1 foreign key
	 * (a) references p(id)".
	 */
	public String getAddForeignKeyConstraintString(Connection connection,
			MEImportedKey foreignKey, boolean useQuote) throws SQLException {

		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		String fkCatalog = foreignKey.getFkCatalog();
		String fkSchema = foreignKey.getFkSchema();
		String fkTableName = foreignKey.getFkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkCatalog,
				fkSchema, fkTableName, useQuote));
		buffer.append(" ");
		String fkName = foreignKey.getFkName();
		String quotedFkName = TableEditUtil.getQualifiedName(connection, fkName,
				useQuote);
		buffer.append(" add index ");
		buffer.append(quotedFkName);
		buffer.append("(");
		buffer.append(addColumns(connection, foreignKey.getFkColumns(), useQuote));
		buffer.append("),");
		buffer.append(" add constraint ");
		buffer.append(quotedFkName);
		buffer.append(" foreign key (");
		buffer.append(addColumns(connection, foreignKey.getFkColumns(), useQuote));
		buffer.append(")");
		buffer.append(" references ");
		String pkCatalog = foreignKey.getPkCatalog();
		String pkSchema = foreignKey.getPkSchema();
		String pkTableName = foreignKey.getPkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, pkCatalog,
				pkSchema, pkTableName, useQuote));
		buffer.append("(");
		buffer.append(addColumns(connection, foreignKey.getPkColumns(), useQuote));
		buffer.append(")");

		// ON DELETE and ON UPDATE clauses are written by addRule from the key's rule codes, and
		// only when the dialect reports support for them.
		if (supportDeleteRule()) {
			short deleteRule = foreignKey.getDeleteRule();
			addRule(buffer, deleteRule, " on delete ");
		}
		if (supportUpdateRule()) {
			short updateRule = foreignKey.getUpdateRule();
			addRule(buffer, updateRule, " on update ");
		}
		return buffer.toString();
	}

	/**
	 * Uses MySQL's "drop foreign key" form with the constraint name; the index added with it stays
	 * in place.
	 */
	public String getDropForeignKeyConstraintString(Connection connection,
			MEImportedKey foreignKey, boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		String fkCatalog = foreignKey.getFkCatalog();
		String fkSchema = foreignKey.getFkSchema();
		String fkTableName = foreignKey.getFkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkCatalog,
				fkSchema, fkTableName, useQuote));
		buffer.append(" ");
		buffer.append(" drop foreign key ");
		String fkName = foreignKey.getFkName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkName,
				useQuote));
		return buffer.toString();
	}

	public String[] getDeleteActions() {
		return deleteActions;
	}

	public String[] getUpdateActions() {
		return updateActions;
	}

	/**
	 * MySQL's DROP INDEX syntax names the table the index belongs to.
	 */
	public boolean requestOnTableInDropIndex() {
		return true;
	}

	public String getAdvancedDDL(Connection connection, DDLInfo info)
			throws DDLException, SQLException {
		// Any type other than exactly "TABLE" raises DDLException.
		if (!info.getType().equals("TABLE")) //$NON-NLS-1$
			throw new DDLException("DDL isn't implemented for type " //$NON-NLS-1$
					+ info.getType());
		ResultSet rs = null;
		Statement stmt = null;
		StringBuffer buffer = new StringBuffer();
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SHOW CREATE TABLE "
					+ TableEditUtil.getQualifiedName(connection, info
							.getCatalog(), info.getSchema(), info.getName(),
							info.isUseQuote()));
			while (rs.next()) {
				// Column 2 of SHOW CREATE TABLE holds the CREATE statement; each one is followed
				// by the command separator and a newline.
				buffer.append(rs.getString(2)).append(getCommandSeparator())
						.append("\n");
			}
			rs.close();

			// The PRIMARY key name is cleared before the table is used to build index statements.
			METable table = getMETable(connection, info);
			addTableInfo(table);
			if (info.isGenerateIndexes()) {
				// The dialect is looked up from the connection, so whichever dialect is registered
				// for it writes the index text.
				MESQLDialect dialect = TableEditUtil.getDialect(connection);
				String indexes = dialect.getIndexesString(connection, info,
						table);
				buffer.append(indexes);
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
		return buffer.toString();
	}

	public void setColumnAddedInfo(Connection connection, METable table,
			boolean useQuote) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		// The table's columns must already be loaded; SHOW COLUMNS only refines them, and columns
		// it does not return stay unchanged.
		MEColumn columns[] = table.getColumns();
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SHOW COLUMNS FROM "
					+ TableEditUtil.getQualifiedName(connection, table
							.getCatalog(), table.getSchema(),
							table.getName(), useQuote));
			while (rs.next()) {
				String name = rs.getString(1);
				MEColumn column = findColumn(columns, name);
				if (column == null)
					continue;
				// A row is used only when findColumn's match has exactly the same name.
				if (name == null || !name.equals(column.getName()))
					continue;
				String type = rs.getString(2);
				// A type without a length, e.g. "text" as opposed to "varchar(20)", has its size
				// cleared.
				if (type.indexOf("(") == -1) //$NON-NLS-1$
					column.setSize(null);
				// Columns 4 to 6 of SHOW COLUMNS are Key, Default and Extra.
				String key = rs.getString(4);
				String defaultValue = rs.getString(5);
				String extra = rs.getString(6);

				// Only the exact Extra value "auto_increment" sets the flag; anything else sets it
				// to false.
				column.setAutoIncrement(extra != null
						&& extra.equals("auto_increment")); //$NON-NLS-1$
				// The literal text NULL means no default; other defaults are quoted, so 0 becomes
				// '0'.
				if (defaultValue != null && defaultValue.equals("NULL")) //$NON-NLS-1$
					defaultValue = null;
				if (defaultValue != null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("'").append(defaultValue).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
					column.setDefaultValue(buffer.toString());
				}
				// Only UNI marks a column unique; PRI or MUL leave the flag as it is.
				if (key != null && key.equals("UNI")) //$NON-NLS-1$
					column.setUnique(true);
			}
			rs.close();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
	}

	/**
	 * The match ignores case: plain text and blob give 0, their tiny, medium and long forms give
	 * 2, null gives -1, and every other name goes to the parent.
	 */
	public int checkSizeForName(String typeName) {
		if (typeName == null)
			return -1;
		String name = typeName.toLowerCase();
		if (name.equals("text")) //$NON-NLS-1$
			return 0;
		if (name.equals("mediumtext") || name.equals("longtext") //$NON-NLS-1$ //$NON-NLS-2$
				|| name.equals("tinytext")) //$NON-NLS-1$
			return 2;
		if (name.equals("blob")) //$NON-NLS-1$
			return 0;
		if (name.equals("mediumblob") || name.equals("longblob") //$NON-NLS-1$ //$NON-NLS-2$
				|| name.equals("tinyblob")) //$NON-NLS-1$
			return 2;
		return super.checkSizeForName(typeName);
	}

	/**
	 * MySQL always names the primary key PRIMARY, so that name is dropped rather than kept as a
	 * user-given one.
	 */
	public void addTableInfo(METable meTable) {
		if (meTable.getPkName() != null && meTable.getPkName().equals("PRIMARY")) //$NON-NLS-1$
			meTable.setPkName(null);
	}

	public String getName() {
		return "mysql"; //$NON-NLS-1$
	}

}
