package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.DDLGenerator;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndexColumn;
import com.privavik.eclipse.sqlexplorer.edittable.MEPrimaryKey;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.METypeInfo;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQL5Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.dialect.OracleDialect;
import org.hibernate.pretty.DDLFormatter;

/**
 * Represents SQL dialect. It contains necessary method and variables to implement
 * editing table or export script. 
 * 
 */
public class MESQLDialect {

	/** Have size, but size is optional. */
	public static final int OPTIONAL = 0;

	/** Have size, but size is required. */
	public static final int REQUIRED = 1;

	/** Don't have size. */
	public static final int DENIED = 2;

	private Dialect hibernateDialect;

	/**
	 * This map is filled lazily by getTypeInfo and keyed by type name.
	 */
	private Map typeInfos;

	/**
	 * Creates MESQLDialect instance
	 * 
	 * @param hibernateDialect
	 */
	public MESQLDialect(Dialect hibernateDialect) {
		this.hibernateDialect = hibernateDialect;
	}

	/**
	 * Get Hibernate Dialect
	 * @return hibernateDialect
	 */
	public Dialect getHibernateDialect() {
		return hibernateDialect;
	}

	/**
	 * Add constraint statement
	 * 
	 * @param connection
	 * @param foreignKey
	 * @param useQuote
	 * @return <code>String</code> alter table statement
	 * @throws SQLException
	 * @see java.sql.DatabaseMetaData#getImportedKeys(String,String,String)
	 * @see TableEditUtil#getMEImportedKeys
	 */
	public String getAddForeignKeyConstraintString(Connection connection,
			MEImportedKey foreignKey, boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		// add catalog and schema name 
		String fkCatalog = foreignKey.getFkCatalog();
		String fkSchema = foreignKey.getFkSchema();
		String fkTableName = foreignKey.getFkTableName();
		// Together with the next append, this gives two spaces before "add constraint". For
		// example: "alter table t  add constraint fk foreign key (a) references p(x) on delete
		// cascade ".
		buffer.append(TableEditUtil.getQualifiedName(connection, fkCatalog,fkSchema, fkTableName, useQuote));
		buffer.append(" ");
		buffer.append(" add constraint ");
		// add foreign key name
		String fkName = foreignKey.getFkName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkName, useQuote));
		buffer.append(" foreign key (");
		// add foreign key column names
		buffer.append(addColumns(connection, foreignKey.getFkColumns(), useQuote));
		buffer.append(")");
		// add primary key table
		buffer.append(" references ");
		String pkCatalog = foreignKey.getPkCatalog();
		String pkSchema = foreignKey.getPkSchema();
		String pkTableName = foreignKey.getPkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, pkCatalog,pkSchema, pkTableName, useQuote));
		buffer.append("(");
		// add primary key column names
		buffer.append(addColumns(connection, foreignKey.getPkColumns(), useQuote));
		buffer.append(")");
		// add delete option if supported
		if (supportDeleteRule()) {
			short deleteRule = foreignKey.getDeleteRule();
			addRule(buffer, deleteRule, " on delete ");
		}
		// add update option if supported
		if (supportUpdateRule()) {
			short updateRule = foreignKey.getUpdateRule();
			addRule(buffer, updateRule, " on update ");
		}
		return buffer.toString();
	}

	/**
	 * Appends the referential action of a foreign key rule
	 * 
	 * @param buffer appended string
	 * @param rule the foreign key rule
	 * @param command the "on delete" or "on update" command part 
	 */
	protected void addRule(StringBuffer buffer, short rule, String command) {
		// No action is left out because it is what a constraint does when no rule is given.
		if (rule == DatabaseMetaData.importedKeyNoAction) {
			return;
		}
		// For Oracle dialects, a restrict rule is also left out and no clause is written.
		if (rule == DatabaseMetaData.importedKeyRestrict && isOracle()) {
			return;
		}
		buffer.append(command);
		switch (rule) {
			case DatabaseMetaData.importedKeyCascade :
				buffer.append("cascade ");
				break;
			case DatabaseMetaData.importedKeyRestrict :
				buffer.append("restrict ");
				break;
			case DatabaseMetaData.importedKeySetNull :
				buffer.append("set null ");
				break;
			case DatabaseMetaData.importedKeySetDefault :
				buffer.append("set default ");
				break;
		}
	}

	/**
	 * Adds a column or columns to self
	 * @param connection
	 * @param columns the list of column names
	 * @param useQuote specifies on use quoation 
	 * @return columns string
	 * @throws SQLException
	 */
	protected String addColumns(Connection connection, List columns, boolean useQuote)
			throws SQLException {
		StringBuffer buffer = new StringBuffer();
		String quote = TableEditUtil.getQuote(connection, useQuote);
		Iterator iter = columns.iterator();
		while (iter.hasNext()) {
			String column = (String) iter.next();
			// The same quote string opens and closes each name. An empty list gives "".
			buffer.append(quote);
			buffer.append(column);
			buffer.append(quote);
			if (iter.hasNext()) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns statement to <i>drop</i> a foreign key constraint.
	 * @param connection
	 * @param foreignKey
	 * @param useQuote  add quote to name 
	 * @return String Dropped foreign key statement
	 * @throws SQLException
	 */
	public String getDropForeignKeyConstraintString(Connection connection,
			MEImportedKey foreignKey, boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		// add catalog and schema name 
		String fkCatalog = foreignKey.getFkCatalog();
		String fkSchema = foreignKey.getFkSchema();
		String fkTableName = foreignKey.getFkTableName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkCatalog,fkSchema, fkTableName, useQuote));
		buffer.append(" ");
		buffer.append(" drop constraint ");
		// add foreign key name
		String fkName = foreignKey.getFkName();
		buffer.append(TableEditUtil.getQualifiedName(connection, fkName, useQuote));
		return buffer.toString();
	}

	/**
	 * Test for MySQL Hibernate dialect
	 * @return boolean
	 */
	public boolean isMySQL() {
		// The instanceof test also matches subclasses of these Hibernate dialects.
		if (!(hibernateDialect instanceof MySQL5Dialect)
				&& !(hibernateDialect instanceof MySQLDialect)) {
			return false;
		}
		return true;
	}

	/**
	 * Test for Oracle Hibernate dialect
	 * @return boolean
	 */
	public boolean isOracle() {
		if (!(hibernateDialect instanceof OracleDialect)
				&& !(hibernateDialect instanceof Oracle9Dialect)) {
			return false;
		}
		return true;
	}

	/**
	 * Test for Oracle 9 Hibernate dialect or above
	 * @return boolean
	 */
	public boolean isOracle9OrAbove() {
		// True only for an Oracle9SQLDialect that is neither an OracleSQLDialect nor an
		// Oracle80SQLDialect.
		if (this instanceof com.privavik.sqldialect.Oracle9SQLDialect
				&& !(this instanceof OracleSQLDialect)
				&& !(this instanceof Oracle80SQLDialect)) {
			return true;
		}
		return false;
	}

	/**
	 * Main use to receive engine type for MySql
	 * @param type
	 * @return table type string
	 */
	public String getTableTypeString(String type) {
		// This applies to MySQL only. A non-empty type gives a leading space, so " engine= InnoDB"
		// can follow the closing parenthesis directly.
		if (!isMySQL())
			return ""; //$NON-NLS-1$
		if (type != null && type.length() > 0) {
			return new StringBuilder(" engine= ").append(type).toString();//$NON-NLS-1$
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Get possible actions for delete in table verification.
	 * 
	 * @return deleteActions
	 */
	public String[] getDeleteActions() {
		return TableEditUtil.getKeyRuleActions();
	}

	/**
	 * Get possible actions for update in table verification.
	 * 
	 * @return updateActions
	 */
	public String[] getUpdateActions() {
		return TableEditUtil.getKeyRuleActions();
	}

	/**
	 * Indicate on "on delete" supported as supported for Oracle
	 * @return boolean
	 */
	public boolean supportDeleteRule() {
		return true;
	}

	/**
	 * Indicate on "on update" supported as supported for Oracle
	 * @return boolean
	 */
	public boolean supportUpdateRule() {
		return true;
	}

	/**
	 * Indicate on supported <schema>.<index> as supported for Oracle
	 * @return boolean
	 */
	public boolean useSchemaPrefix() {
		return true;
	}

	/**
	 * Indicate on supported <catalog>.<indexName> as supported for MySQL
	 * @return boolean
	 */
	public boolean useCatalogPrefix() {
		return false;
	}

	/**
	 * Indicate on using "ON" request in drop index operation as supported in
	 * Oracle
	 * @return boolean
	 */
	public boolean requestOnTableInDropIndex() {
		return false;
	}

	/**
	 * Returns statement to <i>create index</i> on column,
	 * @param connection
	 * @param index <CODE>MEIndex</CODE> an index description 
	 * @param useQuote should to quote identifiers 
	 * @return String create index statement
	 * @throws SQLException
	 */
	public String getCreateIndexString(Connection connection, MEIndex index,
			boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();

		buffer.append("create ");
		if (index.isUnique()) {
			// add unique quantifier
			buffer.append("unique ");
		}
		buffer.append("index ");
		buffer.append(getIndexNameQuailifier(connection, index, useQuote));
		buffer.append(" on ");
		// add table catalog and schema
		buffer.append(TableEditUtil.getQualifiedName(connection,
				index.getCatalog(), index.getSchema(), index.getTableName(),
				useQuote));
		buffer.append("(");
		// add index column names
		buffer.append(addIndexColumns(connection, index.getIndexColumns(), useQuote));
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Returns statement to drop index on column,
	 * @param connection
	 * @param index MEIndex an index description
	 * @param useQuote should to quote identifiers 
	 * @return String drop index statement
	 * @throws SQLException
	 */
	public String getDropIndexString(Connection connection, MEIndex index,
			boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();

		buffer.append("drop ");
		buffer.append("index ");
		buffer.append(getIndexNameQuailifier(connection, index, useQuote));
		// The base dialect writes "drop index name" with no table. The "on table" part is added
		// only when requestOnTableInDropIndex is true.
		if (requestOnTableInDropIndex()) {
			buffer.append(" on ");
			// add table catalog and schema
			buffer.append(TableEditUtil.getQualifiedName(connection, index
					.getCatalog(), index.getSchema(), index.getTableName(),
					useQuote));
		}
		return buffer.toString();
	}

	/**
	 * Get qualified index name
	 * 
	 * @param connection
	 * @param index
	 * @param useQuote
	 * @return String qualified index name
	 * @throws SQLException
	 */
	protected String getIndexNameQuailifier(Connection connection, MEIndex index,
			boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		// for database supporting catalog in index name use index qualifier as a
		// catalog prefix
		if (TableEditUtil.supportsCatalog(connection)
				&& useCatalogPrefix()
				&& isNotNullOrEmty(index.getIndexQualifier())) {
			buffer.append(TableEditUtil.getQualifiedName(connection, index
					.getIndexQualifier(), useQuote));
			buffer.append(TableEditUtil.getCatalogSeparator(connection));
		}
		if (TableEditUtil.supportsSchema(connection)
				&& useSchemaPrefix() && isNotNullOrEmty(index.getIndexQualifier())) {
			buffer.append(TableEditUtil.getQualifiedName(connection, index
					.getIndexQualifier(), useQuote));
			buffer.append(".");
		}
		buffer.append(TableEditUtil.getQualifiedName(connection, index
				.getName(), useQuote));
		return buffer.toString();
	}

	/**
	 * Test for empty or not empty string
	 * @param name
	 * @return true if not null and not empty, else false
	 */
	private boolean isNotNullOrEmty(String name) {
		if (name != null && name.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a column or columns to create index statement 
	 * @param connection
	 * @param columns the list of index columns
	 * @param useQuote  include quoted identifier 
	 * @return String columns string
	 * @throws SQLException
	 */
	protected String addIndexColumns(Connection connection, List columns,
			boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		String quote = TableEditUtil.getQuote(connection, useQuote);
		Iterator iter = columns.iterator();
		while (iter.hasNext()) {
			MEIndexColumn column = (MEIndexColumn) iter.next();

			buffer.append(quote);
			buffer.append(column.getName());
			buffer.append(quote);

			if (supportsAscDesc()) {
				// add desc specification for descending columns
				if ("D".equals(column.getAscDesc())) {
					buffer.append(" desc");
				}
			}
			if (iter.hasNext()) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * Indicate that dialect support specification of asc and desc in create
	 * index statement            
	 * @return boolean
	 */
	public boolean supportsAscDesc() {
		return true;
	}

	/**
	 * @param connection
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param unique
	 * @param approximate
	 * @return <code>ResultSet</code> resultSet of index description
	 * @throws SQLException
	 */
	public ResultSet getIndexInfo(Connection connection, String catalog,
			String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		return connection.getMetaData().getIndexInfo(catalog, schema, table,
				unique, approximate);
	}

	/**
	 * @param connection
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param column
	 * @return <code>ResultSet</code> resultSet of column description
	 * @throws SQLException
	 */
	public ResultSet getColumns(Connection connection, String catalog,
			String schema, String table, String column) throws SQLException {
		return connection.getMetaData().getColumns(catalog, schema, table,
				column);
	}

	/**
	 * Returns DDL statement for creating a new db table
	 * @param connection
	 * @param catalog 
	 * @param schema 
	 * @param name 
	 * @param useQuote
	 * @return String create table statement
	 * @throws SQLException
	 */
	public String getOldExportTableScript(Connection connection, String catalog,
			String schema, String name, boolean useQuote)
			throws SQLException {
		StringBuffer buf = new StringBuffer(4096);
		String sep = " ";
		ArrayList pks = new ArrayList();
		ResultSet rsPks = null;
		ResultSet rs = null;

		try {
			// get PK names
			rsPks = connection.getMetaData().getPrimaryKeys(catalog, schema,
					name);
			while (rsPks != null && rsPks.next()) {
				// Column 4 of getPrimaryKeys is COLUMN_NAME.
				String pkName = rsPks.getString(4);
				pks.add(pkName);
			}
			if (rsPks != null) {
				try {
					rsPks.close();
				} catch (Exception e) {
				}
			}
			buf.append("create table ");
			buf
					.append(TableEditUtil.getQualifiedName(connection, catalog,
							schema, name, useQuote));
			buf.append("(");
			rs = getColumns(connection, catalog, schema, name, "%"); //$NON-NLS-1$
			while (rs.next()) {
				String defaultValue = rs.getString("COLUMN_DEF");
				String columnName = rs.getString("COLUMN_NAME");
				String typeName = rs.getString("TYPE_NAME");
				int columnSize = rs.getInt("COLUMN_SIZE");
				String decimalDigits = rs.getString("DECIMAL_DIGITS");
				boolean notNull = "NO".equalsIgnoreCase(rs
						.getString("IS_NULLABLE")); //$NON-NLS-1$ //$NON-NLS-2$
				String sLower = typeName.toLowerCase();
				// generator DDL
				buf.append(sep);
				buf.append(TableEditUtil.getQualifiedName(connection,
						columnName, useQuote)
						+ " ");
				buf.append(typeName);
				boolean bNumeric = false;
				if (sLower.equals("numeric") || sLower.equals("number")
						|| sLower.equals("decimal"))
					bNumeric = true;
				// A size suffix is added only if the type name starts with "var" or does not end
				// in a digit. For example, "varchar2" can get one but "int8" never does.
				if (sLower.startsWith("var") || !sLower.matches(".*[0-9]+")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (columnSize > 0
							&& (sLower.indexOf("char") != -1 || sLower
									.indexOf("int") != -1)) {
						buf.append("(");
						buf.append(columnSize);
						buf.append(")");
					} else if (columnSize > 0 && bNumeric) {
						buf.append("(");
						buf.append(columnSize);
						String tmp = decimalDigits;
						if (tmp != null && !"".equals(tmp) && !"0".equals(tmp)) {
							buf.append(",");
							buf.append(tmp);
						}
						buf.append(")");
					}
				}
				// TODO: add more keys
				if (pks.size() == 1 && pks.get(0).equals(columnName)) {
					buf.append(" PRIMARY KEY");
				}
				if (defaultValue != null && !defaultValue.equals("")) {
					buf.append(" default ");
					// Defaults of numeric types are written bare. All others are wrapped in single
					// quotes.
					if (!bNumeric)
						buf.append("'");
					buf.append(defaultValue);
					if (!bNumeric)
						buf.append("'");
				}
				if (notNull) {
					buf.append(" not null");
				}
				buf.append(",");
			}
			// get rid of last ","
			buf.deleteCharAt(buf.length() - 1);
			rs.close();
			buf.append(")" + sep);
		} finally {
			try {
				if (rsPks != null) {
					rsPks.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}

		return buf.toString();
	}

	/**
	 * @param column
	 * @param rs
	 * @throws SQLException
	 */
	public void setColumnSizeAndPrecision(MEColumn column, ResultSet rs)
			throws SQLException {
		int dataType = rs.getInt("DATA_TYPE");

		// Character and binary types get a size. Numeric types get both size and DECIMAL_DIGITS,
		// which is stored as precision. getInt returns 0 for SQL NULL.
		if (haveSize(dataType)) {
			column.setSize(new Integer(rs.getInt("COLUMN_SIZE")));
		}
		if (haveScaleAndPrecision(dataType)) {
			column.setPrecision(new Integer(rs.getInt("DECIMAL_DIGITS")));
			column.setSize(new Integer(rs.getInt("COLUMN_SIZE")));
		}
	}

	/**
	 * Marks the table columns that are unique and not part of the primary key
	 * @param connection
	 * @param table 
	 * @param useQuote 
	 * @throws SQLException
	 */
	public void setColumnAddedInfo(Connection connection, METable table,
			boolean useQuote) throws SQLException {
		// This uses the dialect registered for the connection, not this instance, to decide
		// whether unique constraints are supported at all.
		Dialect dialect = TableEditUtil.getDialect(connection)
				.getHibernateDialect();
		if (!dialect.supportsUnique()) {
			return;
		}

		// 1.) detect column name list for primary keys
		ResultSet rs = null;
		Map uniqueColumnsMap = new HashMap();
		Set multiColumnIndexes = new HashSet();
		MEPrimaryKey pk = null;
		try {
			rs = connection.getMetaData().getPrimaryKeys(table.getCatalog(),
					table.getSchema(), table.getName());
			pk = new MEPrimaryKey(rs);
			rs.close();

			// 2.) detect pk and column constrains names
			rs = TableEditUtil.getDialect(connection).getIndexInfo(connection,
					table.getCatalog(), table.getSchema(), table.getName(),
					true, false);
			while (rs.next()) {
				String name = rs.getString("INDEX_NAME");
				// Rows with a null INDEX_NAME carry no index and are skipped.
				if (name == null)
					continue;
				// an index seen twice spans several columns
				String indexExists = (String) uniqueColumnsMap.get(name);
				if (indexExists != null || multiColumnIndexes.contains(name)) {
					uniqueColumnsMap.remove(name);
					multiColumnIndexes.add(name);
					continue;
				}
				String columnName = rs.getString("COLUMN_NAME");
				uniqueColumnsMap.put(name, columnName);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		// What remains are the columns of unique indexes seen with a single row. A column is
		// marked unique only if it is also outside the primary key.
		List uniqueColumnsList = new ArrayList(uniqueColumnsMap.values());

		// 3.) for each column add unique info
		MEColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i].getName();
			if (!pk.getColumns().contains(name)
					&& uniqueColumnsList.contains(name)) {
				columns[i].setUnique(true);
			}
		}
	}

	/**
	 * @param sqlType
	 * @return boolean 
	 */
	public boolean haveSize(int sqlType) {
		if (sqlType == Types.VARCHAR || sqlType == Types.CHAR
				|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR
				|| sqlType == Types.VARBINARY) {
			return true;
		}
		return false;
	}

	/**
	 * @param sqlType
	 * @return boolean
	 */
	public boolean haveScaleAndPrecision(int sqlType) {
		if (sqlType == Types.DECIMAL || sqlType == Types.FLOAT
				|| sqlType == Types.NUMERIC || sqlType == Types.REAL
				|| sqlType == Types.DOUBLE) {
			return true;
		}
		return false;
	}

	public String getExportTableScript(Connection connection, DDLInfo info, METable table) throws SQLException, DDLException {

        // A null table gives null, which getSimpleDDL turns into a DDLException.
        if (table == null) {
        	return null;
        }

		StringBuffer buffer = new StringBuffer();
		DDLGenerator ddlGenerator = new DDLGenerator(table, connection, info.isUseQuote());
		// generate table create statement
		String ddl = ddlGenerator.generateCreateTable();
		buffer.append(new DDLFormatter(ddl).format());
		buffer.append(getCommandSeparator());
		buffer.append("\n"); //$NON-NLS-1$

		// generate comments
		if (info.isGenerateComment()) {
			List comments = ddlGenerator.generateComments();
			Iterator iter = comments.iterator();
			while (iter.hasNext()) {
				// Each comment statement is indented four spaces and ends with its own separator.
				buffer.append("    "); //$NON-NLS-1$
				buffer.append(iter.next());
				buffer.append(getCommandSeparator());
				buffer.append("\n"); //$NON-NLS-1$
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns imported keys statement for a table
	 * @param connection
	 * @param info generation parameters 
	 * @param table
	 * @return imported keys statement for a table
	 * @throws SQLException
	 */
	public String getImportedKeysString(Connection connection, DDLInfo info, METable table) throws SQLException {

		if (table == null) {
			return null;
		}

		// generate imported keys
		List importedKeys = TableEditUtil.getMEImportedKeys(connection, info.getCatalog(), info.getSchema(), info.getName());
		StringBuffer buffer = new StringBuffer();
		Iterator iter = importedKeys.iterator();
		while (iter.hasNext()) {
			MEImportedKey importedKey = (MEImportedKey) iter.next();
			String fkString = getAddForeignKeyConstraintString(connection, importedKey, info.isUseQuote());
			buffer.append(new DDLFormatter(fkString).format());
			// Statements are joined by the command separator alone, with no newline between them.
			buffer.append(getCommandSeparator());
		}
		return buffer.toString();
	}
	
	/**
	 * Returns create index statement for a table
	 * @param connection
	 * @param info generation parameters 
	 * @param table
	 * @return create index statement for a table
	 * @throws SQLException
	 */
	public String getIndexesString(Connection connection, DDLInfo info, METable table) throws SQLException {

		if (table == null) {
			return null;
		}

		// generate indexes
		List indexes = TableEditUtil.getIndexes(connection, info.getCatalog(), info.getSchema(), info.getName());
		StringBuffer buffer = new StringBuffer();
		Iterator iter = indexes.iterator();
		while (iter.hasNext()) {
			MEIndex index = (MEIndex) iter.next();
			String indexString = getCreateIndexString(connection, index, info.isUseQuote());
			buffer.append(new DDLFormatter(indexString).format());
			buffer.append(getCommandSeparator());
		}
		return buffer.toString();
	}

	/**
	 * Get end of line sequence for self
	 * @return String
	 */
	public String getCommandSeparator() {
		// getName() returns "" in this class, so ";" applies unless the dialect reports "sybase"
		// or "mssql". For those, "go" is placed on its own line.
		if (getName().equals("sybase") || getName().equals("mssql")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "\ngo"; //$NON-NLS-1$
		}
		return ";"; //$NON-NLS-1$
	}

	/**
	 * @param connection
	 * @param info generation parameters
	 * @return DDL statements for the object
	 * @throws SQLException
	 * @throws DDLException
	 */
	public String getSimpleDDL(Connection connection, DDLInfo info) throws SQLException, DDLException {

		// support only "TABLE" type
		if (!info.getType().equals("TABLE")) { //$NON-NLS-1$
			throw new DDLException(Messages.format(Messages.MESQLDialect_DDL_no_implemented_for_type, info.getType()));
		}

		// get metadata
		METable table = getMETable(connection, info);
		if (table == null) {
			throw new DDLException("Object " + TableEditUtil.getQualifiedName(connection, info.getCatalog(), info.getSchema(), info.getName(), info.isUseQuote())); //$NON-NLS-1$
		}
		// add table information
		// TODO: make provisions to put additional information to table to give
		// DDL generator a chance
		addTableInfo(table);

		StringBuffer buffer = new StringBuffer();
		// gen table
		if (info.isGenerateType()) {
			String exportTable = getExportTableScript(connection, info, table);
			if (exportTable == null) {
				throw new DDLException("Object " + TableEditUtil.getQualifiedName(connection, info.getCatalog(), info.getSchema(), info.getName(), info.isUseQuote())); //$NON-NLS-1$
			}
			buffer.append(exportTable);
		}

		// gen imported keys (constraints)
		if (info.isGenerateImportedKeys()) {
			buffer.append(getImportedKeysString(connection, info, table));
		}
		
		// generate indexes
		if (info.isGenerateIndexes()) {
			buffer.append(getIndexesString(connection, info, table));
		}

		// gen comment
		if (info.isGenerateComment()) {
			// done in getExportTableScript()
		}

		return buffer.toString();
	}

	/**
	 * Add/modify table info
	 * @see METable
	 * @param table
	 */
	public void addTableInfo(METable table) {
	}

	/**
	 * Advanced DDL generation; not implemented by this dialect
	 * @param connection
	 * @param info generation parameters 
	 * @return advanced table statement for a table
	 * @throws DDLException always
	 * @throws SQLException
	 */
	public String getAdvancedDDL(Connection connection, DDLInfo info) throws DDLException, SQLException {
		throw new DDLException(Messages.MESQLDialect_not_implemented);
	}

	/**
	 * Returns database meta data
	 * @param connection
	 * @param info generation parameters 
	 * @return METable table meta data
	 * @throws SQLException
	 */
	public METable getMETable(Connection connection, DDLInfo info) throws SQLException {

		METable table = null;
		ResultSet rs = null;

		try {
			String[] types = { info.getType() };
			rs = connection.getMetaData().getTables(info.getCatalog(), info.getSchema(), info.getName(), types);
			// Returns null if no object of the requested type matches. getSimpleDDL then reports
			// this through getExportTableScript returning null.
			if (!rs.next()) {
				return null;
			}
			
			table = new METable(info.getCatalog(), info.getSchema(), info.getName());
            table.setRemarks(rs.getString("REMARKS"));
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
		}

		// Before go to getPrimaryKeys, test for ODBC driver
		boolean isJdbcOdbc = connection.getMetaData().getURL().startsWith("jdbc:odbc:"); //$NON-NLS-1$

		MEPrimaryKey primaryKey = null;
		if (!isJdbcOdbc) {
			try {
				rs = connection.getMetaData().getPrimaryKeys(info.getCatalog(), info.getSchema(), info.getName());
				primaryKey = new MEPrimaryKey(rs);
				table.setPkName(primaryKey.getPkName());
			} finally {
				if (rs != null) try { rs.close(); } catch (SQLException e) {}
			}
		}

		try {
			rs = TableEditUtil.getDialect(connection).getColumns(connection, info.getCatalog(), info.getSchema(), info.getName(), "%");
			while (rs.next()) {
				MEColumn column = makeColumn(connection, rs, table, primaryKey);
				table.addColumn(column);
			}
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
		}

		// mark unique columns
		setColumnAddedInfo(connection, table, info.isUseQuote());

		return table;
	}

	/**
	 * Construct METable column from database column metadata
	 * @param connection
	 * @param rs
	 * @param table
	 * @param primaryKey
	 * @return MEColumn column representation 
	 * @throws SQLException
	 */
	public MEColumn makeColumn(Connection connection, ResultSet rs, METable table, MEPrimaryKey primaryKey) throws SQLException {

		MEColumn column = new MEColumn(table);

        String defaultValue = rs.getString("COLUMN_DEF");
        if (defaultValue != null && defaultValue.length() > 0) {
            defaultValue = defaultValue.trim();
            // A non-empty default is trimmed and quoted unless it already starts with a quote. For
            // example, 0 becomes '0' and 'abc' stays as is. An empty or null default is passed
            // through unchanged.
            if (defaultValue.charAt(0) != '\'') {
                defaultValue = new StringBuilder("'").append(defaultValue).append("'").toString();
            }
        }
        column.setDefaultValue(defaultValue);
        String columnName = rs.getString("COLUMN_NAME");
		column.setName(columnName);
		column.setNullable("YES".equals(rs.getString("IS_NULLABLE")));
		// primaryKey is null for JDBC-ODBC connections, so no column is marked primary there.
		column.setPrimary(primaryKey != null && primaryKey.getColumns().contains(columnName));
        column.setRemarks(rs.getString("REMARKS"));
		column.setType(rs.getString("TYPE_NAME"));
		setColumnSizeAndPrecision(column, rs);

		return column;
	}

	protected MEColumn findColumn(MEColumn[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			// Null entries and null names are skipped. The first exact, case-sensitive match is
			// returned. Null means no match was found.
			if (columns[i] != null && columns[i].getName() != null && columns[i].getName().equals(name)) {
				return columns[i];
			}
		}
		return null;
	}

	/**
	 * Check the possibility for the setting size for
	 * given database type 
	 * @param typeInfo <code>METypeInfo</code> a datatype
	 * @return REQUIRED, OPTIONAL and DENIED int constant
	 */
	public int checkSize(METypeInfo typeInfo) {
		// An unknown type places no limit on size.
		if (typeInfo == null) {
			return MESQLDialect.OPTIONAL;
		}
		String typeName = typeInfo.getName();
		// A decision by name takes priority over the SQL code. This means varchar and varchar2
		// always require a size.
		int sizeRequired = checkSizeForName(typeName);
		if (sizeRequired != -1) {
			return sizeRequired;
		}
		// A type with neither a size nor scale and precision cannot take a size. For example,
		// INTEGER gives DENIED.
		boolean haveSize = haveSize(typeInfo.getSqlCode()) || haveScaleAndPrecision(typeInfo.getSqlCode());
		if (!haveSize) {
			return MESQLDialect.DENIED;
		}
		return MESQLDialect.OPTIONAL;
	}

	/**
	 * Check the possibility for the setting size for
	 * given database type 
	 * @param typeName <code>String</code> a datatype
	 * @return REQUIRED, or -1 if not decided by the name
	 */
	public int checkSizeForName(String typeName) {
		if (typeName == null) {
			return -1;
		}
		String name = typeName.toLowerCase();
		// -1 means the name does not decide. Callers then fall back to the SQL code.
		if (name.equalsIgnoreCase("varchar") || name.equalsIgnoreCase("varchar2")) {
			return MESQLDialect.REQUIRED;
		}
		return -1;
	}

	/**
	 * Check for size/precision input for given data type
	 * @param typeInfo <code>METypeInfo</code> a datatype
	 * @return REQUIRED, OPTIONAL and DENIED int constant
	 */
	public int checkPrecision(METypeInfo typeInfo) {
		if (typeInfo == null) {
			return MESQLDialect.OPTIONAL;
		}
		String typeName = typeInfo.getName();
		// checkPrecisionForName always returns -1 here, so only the SQL code decides.
		int precisionRequired = checkPrecisionForName(typeName);
		if (precisionRequired != -1) {
			return precisionRequired;
		}
		boolean haveScaleAndPrecision = haveScaleAndPrecision(typeInfo.getSqlCode());
		if (!haveScaleAndPrecision) {
			return MESQLDialect.DENIED;
		}
		return MESQLDialect.OPTIONAL;
	}

	private int checkPrecisionForName(String typeName) {
		return -1;
	}

	/**
	 * @return the name of the SQL dialect.
	 */
	public String getName() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * @param connection
	 * @param catalog
	 * @param schema
	 * @param tableName
	 * @param useQuote
	 * @return SQL statement for deleting all rows in the table
	 * @throws DDLException
	 * @throws SQLException
	 */
	public String getDeleteAllRowsDDL(Connection connection, String catalog,
			String schema, String tableName, boolean useQuote) throws DDLException, SQLException {
		// A null or empty table name is rejected before any SQL is built.
		if (tableName == null || tableName.length() <= 0) {
			throw new DDLException(Messages.MESQLDialect_DDL_invalid_table_name);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("delete from ");
		buffer.append(TableEditUtil.getQualifiedName(connection, catalog, schema, tableName, useQuote));
		return buffer.toString();
	}

	public String getUseCatalogCommand(Connection connection, String catalog,
			boolean useQuote) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("use ");
		// catalog name part
		if (!useQuote) {
			buffer.append(catalog);
		} else {
			String quote = TableEditUtil.getQuote(connection, useQuote);
			buffer.append(TableEditUtil.getCatalogOpenQuote(this, quote));
			buffer.append(catalog);
			buffer.append(TableEditUtil.getCatalogCloseQuote(this, quote));
		}
		return buffer.toString();
	}

	/**
	 * Test for required catalog prefix
	 * @param connection
	 * @return boolean
	 */
	public boolean haveSysSchemas(Connection connection) {
		return false;
	}
	
	/**
	 * Get info about SQL types associated with current Connection instance. This information 
	 * is needed for processing of the database columns.
	 * 
	 * @param connection
	 * @return cached <code>Map</code> containing the data type names as keys and <code>METypeInfo</code> instances as values
	 * @throws SQLException
	 */
	public Map getTypeInfo(Connection connection) throws SQLException {
		// The map is built once per dialect instance from the first connection passed in. Later
		// calls return the cached map and never read the connection again.
		if (typeInfos == null) {
			// get type info
			ResultSet rs = connection.getMetaData().getTypeInfo();
			typeInfos = new HashMap();
			while (rs.next()) {
				METypeInfo meType = new METypeInfo(rs);
				// The driver may report several rows under one type name. The first row is kept,
				// except for NUMBER and DATE. For those, a later row replaces it when its SQL code
				// is not Types.NUMERIC (2) or Types.DATE (91) respectively, so the last such row
				// wins.
				if (typeInfos.get(meType.getName()) != null) {
					// metadata.getTypeInfo() may return more than one value
					// for DATE and NUMBER
					if (meType.getName().equals("NUMBER") //$NON-NLS-1$
							&& meType.getSqlCode() != 2) {
						typeInfos.put(meType.getName(), meType);
					}
					if (meType.getName().equals("DATE") //$NON-NLS-1$
							&& meType.getSqlCode() != 91) {
						typeInfos.put(meType.getName(), meType);
					}
					continue;
				}
				typeInfos.put(meType.getName(), meType);
			}
			try {
				rs.close();
			} catch (SQLException e) {
				// ignore
			}
		}
		return typeInfos;
	}

	/**
	 * Check that self could generate DDL for given type
	 * 
	 * @param type
	 * @return boolean
	 */
	public boolean haveGenerateDDL(String type) {
		// Only "TABLE" counts, matched case-sensitively. Null gives false.
		if (type == null) {
			return false;
		}
		if ("TABLE".equals(type)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Get VIEW DDL, using the search criteria.
	 * 
	 * @param connection
	 * @param info generation parameters
	 * @return View DDL
	 * @throws SQLException 
	 * @throws DDLException 
	 */
	public String getViewDDL(Connection connection, DDLInfo info) throws SQLException, DDLException {
		// default
		return ""; // //$NON-NLS-1$
	}
}
