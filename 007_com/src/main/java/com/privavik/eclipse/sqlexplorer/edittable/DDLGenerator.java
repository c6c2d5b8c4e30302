package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.dialect.Dialect;

/**
 * DDL generator for table metadata.
 * 
 *  
 */
public class DDLGenerator {

	/** The meta table. */
	private METable table;

	/** The meta data. */
	private DatabaseMetaData metaData;

	/** The quote string. */
	String quote;

	/** Default quote string. */
	String defaultQuote;

	/** Warning messages.*/
	private List warnings;

	/** Indicates whether metaData is supported with catalog names.*/
	private boolean supportsCatalog;

	/** Indicates whether metaData is supported with schema names.*/
	private boolean supportsSchema;

	/** Separator for catalog.*/
	private String catalogSeparator;

	/** Dialect used by Hibernate to generate SQL.*/
	private Dialect dialect;

	/** Database specific SQL dialect.*/
	private MESQLDialect meDialect;

	/** Map containing type info.*/
	private Map typeInfos;

	/** List containing primary key information.*/
	private List primaryList;
	
	/** Database connection. */
	private Connection connection;

	/**
	 * Constructor.
	 * @param table
	 * @param connection Database connection.
	 * @param useQuote Flag to turn on quote usage.
	 * @throws SQLException
	 */
	public DDLGenerator(final METable table, final Connection connection,
			final boolean useQuote) throws SQLException {
		// A null table is rejected before the connection is touched.
		if (table == null){
			throw new SQLException(Messages.DDLGenerator_error_metable_cant_be_null);	
		}
		this.table = table;
		this.meDialect = TableEditUtil.getDialect(connection);
		this.dialect = meDialect.getHibernateDialect();
		this.connection = connection;
		this.metaData = connection.getMetaData();
		// Read even when quoting is off. JDBC returns a single space when the driver does not
		// support identifier quoting, and that space would then wrap every name.
		final String identifierQuote = metaData.getIdentifierQuoteString();
		if (useQuote) {
			quote = identifierQuote;
		} else {
			quote = "";
		}
		// Always empty, so default values are written verbatim, and a string default must carry
		// its own quotes.
		defaultQuote = "";
		// A prefix is used only when the table has a non-empty name for it and the driver accepts
		// it in data manipulation.
		supportsCatalog = table.getCatalog() != null && table.getCatalog().length() > 0
				&& metaData.supportsCatalogsInDataManipulation();
		supportsSchema = table.getSchema() != null && table.getSchema().length() > 0
				&& metaData.supportsSchemasInDataManipulation();
		catalogSeparator = metaData.getCatalogSeparator();
		warnings = new ArrayList();		
	}

	/**
	 * Generates create table DDL statement.
	 * @return Create table statement.
	 * @throws DDLException
	 * @throws SQLException
	 */
	public String generateCreateTable() throws DDLException, SQLException {
		if (table == null){
			throw new DDLException(Messages.DDLGenerator_table_is_null);
		}
		if (!table.validate())
			throw new DDLException(table.getMessage());
		final StringBuffer buf = new StringBuffer();
		buf.append("create table "); //$NON-NLS-1$
		buf.append(getQualifiedName());
		buf.append("(");
		MEColumn columns[] = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			generateColumn(buf, columns[i]);
			if (i < columns.length - 1)
				buf.append(","); //$NON-NLS-1$
		}
		// hasPrimaryKey also rebuilds primaryList, which addPrimaryKey reads, so it must run
		// first.
		if (hasPrimaryKey()){
			addPrimaryKey(buf);
		}
		buf.append(")"); //$NON-NLS-1$
		if ((table.getRemarks() != null) && (table.getRemarks().length() > 0)){
			buf.append(dialect.getTableComment(table.getRemarks()));
		}
		buf.append(meDialect.getTableTypeString(table.getType()));
		
		return buf.toString();
	}

	
	/**
	 * Appends primary key statement in a string buffer.
	 * @param buf String buffer.
	 */
	private void addPrimaryKey(final StringBuffer buf) {
		// The leading comma separates the key clause from the last column. For example, columns a
		// (primary, not null) and b (nullable, with a dialect that adds nothing for nullable), no
		// quoting and no constraint name give: create table t(a int not null,b int, primary key
		// (a)).
		buf.append(","); //$NON-NLS-1$
		final String constraintName = table.getPkName();
		if (constraintName != null && constraintName.length() > 0) {
			buf.append(" constraint "); //$NON-NLS-1$
			buf.append(quote);
			buf.append(constraintName);
			buf.append(quote);
			buf.append(" primary key ("); //$NON-NLS-1$
		} else {
			buf.append(" primary key ("); //$NON-NLS-1$
		}
		final Iterator iter = primaryList.iterator();
		while (iter.hasNext()) {
			final MEColumn pkColumn = (MEColumn) iter.next();
			buf.append(quote);
			buf.append(pkColumn.getName());
			buf.append(quote);
			if (iter.hasNext())
				buf.append(","); //$NON-NLS-1$
		}
		buf.append(")"); //$NON-NLS-1$
	}

	/**
	 * Checks if there is a primary key defined on a table.
	 * @return Returns <code>true</code> if there is a primary key defined on
	 * table else <code>false</code>.
	 */
	private boolean hasPrimaryKey() {
		final MEColumn columns[] = table.getColumns();
		// The list is recreated on every call, so no entries from an earlier generation carry
		// over.
		primaryList = new ArrayList();
		boolean returnValue = false;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isPrimary()) {
				primaryList.add(columns[i]);
				returnValue = true;
			}
		}
		return (returnValue);
	}

	/**
	 * Generates column DDL.
	 * @param buf String buffer.
	 * @param column Column meta information.
	 * @throws SQLException
	 */
	private void generateColumn(final StringBuffer buf, final MEColumn column)
			throws SQLException {
		buf.append(quote);
		buf.append(column.getName());
		buf.append(quote);
		buf.append(" "); //$NON-NLS-1$
		boolean addAutoIncrement = column.isAutoIncrement();
		// When the dialect has no identity columns, auto-increment is dropped with a warning, and
		// the column gets its type, default and nullability like any other.
		if (addAutoIncrement && !dialect.supportsIdentityColumns()) {
			addAutoIncrement = false;
			warnings.add(Messages.DDLGenerator_database_doesnt_support_auto_increment);
		}
		if (addAutoIncrement) {
			// Some dialects expect the type before the identity clause; for others the identity
			// string stands in for it.
			if (dialect.hasDataTypeInIdentityColumn())
				buf.append(column.getPrettyType());
			// This branch emits no default and no nullability clause.
			buf
					.append(' ')
					.append(
							dialect
									.getIdentityColumnString(getSqlCode(column.getPrettyType())));
		} else {
			buf.append(column.getPrettyType());
			if (column.getDefaultValue() != null
					&& column.getDefaultValue().length() > 0) {
				buf.append(" "); //$NON-NLS-1$
				buf.append("default"); //$NON-NLS-1$
				buf.append(" "); //$NON-NLS-1$
				buf.append(defaultQuote);
				buf.append(column.getDefaultValue());
				buf.append(defaultQuote);
			}
			if (column.isNullable()) {
				buf.append(dialect.getNullColumnString());
			} else {
				buf.append(" not null"); //$NON-NLS-1$
			}
		}
		// Unique is written for a nullable column only when the dialect reports
		// supportsNotNullUnique, and in every case only when it supports unique at all.
		boolean useUniqueConstraint = column.isUnique()
				&& (!column.isNullable() || dialect.supportsNotNullUnique());
		if (useUniqueConstraint && dialect.supportsUnique()) {
			buf.append(" unique"); //$NON-NLS-1$
		}
		final String remarks = column.getRemarks();
		if (remarks != null && remarks.length() > 0) {
			buf.append(dialect.getColumnComment(remarks));
		}
	}

	/**
	 * Returns qualified name of the object using catalog/schema name.
	 * @return Qualified name.
	 */
	private String getQualifiedName() {
		final StringBuffer buf = new StringBuffer();
		if (supportsCatalog && table.getCatalog() != null
				&& table.getCatalog().length() > 0) {
			// Catalog quoting is left to the dialect helper; schema and table use the plain quote.
			// With schema s, table t and quote " this yields "s"."t".
			buf.append(TableEditUtil.getCatalogOpenQuote(meDialect, quote));
			buf.append(table.getCatalog());
			buf.append(TableEditUtil.getCatalogCloseQuote(meDialect, quote));
			buf.append(catalogSeparator);
		}
		if (supportsSchema && table.getSchema() != null
				&& table.getSchema().length() > 0) {
			buf.append(quote);
			buf.append(table.getSchema());
			buf.append(quote);
			buf.append("."); //$NON-NLS-1$
		}
		buf.append(quote);
		buf.append(table.getName());
		buf.append(quote);
		return buf.toString();
	}

	/**
	 * Generates drop table DDL statement.
	 * @return Drop table statement.
	 * @throws DDLException
	 */
	public String generateDropTable() throws DDLException {
		return generateDropTable(false);
	}

	/**
	 * Generates drop table DDL statement.
	 * @param cascadeConstraints Use <code>true</code> if cascade
	 * constraint option to be used.
	 * @return Drop table statement.
	 * @throws DDLException
	 */
	public String generateDropTable(final boolean cascadeConstraints)
			throws DDLException {
		if (table == null)
			throw new DDLException(Messages.DDLGenerator_table_is_null);
		if (!table.validate())
			throw new DDLException(table.getMessage());
		final StringBuffer buf = new StringBuffer();
		buf.append("drop table "); //$NON-NLS-1$
		// The two if-exists placements are checked independently, so the dialect decides which one
		// appears.
		if (dialect.supportsIfExistsBeforeTableName()) {
			buf.append("if exists "); //$NON-NLS-1$
		}
		buf.append(getQualifiedName());
		if (cascadeConstraints) {
			// The cascade clause text comes entirely from the dialect.
			buf.append(dialect.getCascadeConstraintsString());
		}
		if (dialect.supportsIfExistsAfterTableName()) {
			buf.append(" if exists"); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * Returns JDBC sql type code for the specified pretty type.
	 * Unknown types map to {@link Types#OTHER}.
	 * @param type Pretty type.
	 * @return sqlCode Sql code.
	 * @throws SQLException
	 */
	private int getSqlCode(final String type) throws SQLException {
		// Type info is loaded lazily on the first identity column and kept for later calls.
		if (typeInfos == null) {
			loadTypeInfo();
		}
		final METypeInfo meType = (METypeInfo) typeInfos.get(type);
		// An unknown type name gives Types.OTHER, which is then passed to the identity string.
		if (meType == null)
			return Types.OTHER;
		else
			return meType.getSqlCode();
	}

	/**
	 * Loads metadata for database type.
	 * @throws SQLException
	 */
	private void loadTypeInfo() throws SQLException {
		typeInfos = meDialect.getTypeInfo(connection);
	}

	/**
	 * Generates comments statements for the table and its columns.
	 * @return List of comment statements. 
	 */
	public List generateComments() {
		final List list = new ArrayList();
		// Returns an empty list when the dialect lacks COMMENT ON. Otherwise the table comment
		// comes first, then column comments in column order, only for non-empty remarks.
		if (!dialect.supportsCommentOn())
			return list;
		if (table.getRemarks() != null && table.getRemarks().length() > 0) {
			list.add(generateCommentOnTable());
		}
		final MEColumn columns[] = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getRemarks() != null
					&& columns[i].getRemarks().length() > 0) {
				list.add(generateCommentsOnColumns(columns[i]));
			}
		}
		return list;
	}

	/**
	 * Generates column comment statement.
	 * @param column Column for generating comment.
	 * @return Column comment.
	 */
	private String generateCommentsOnColumns(final MEColumn column) {
		final StringBuffer buf = new StringBuffer();
		buf.append("comment on column "); //$NON-NLS-1$
		// The column is addressed through the full qualified table name.
		buf.append(getQualifiedName()).append('.');
		buf.append(quote);
		buf.append(column.getName());
		buf.append(quote);
		buf.append(" is "); //$NON-NLS-1$
		buf.append("'"); //$NON-NLS-1$
		// Single quotes are doubled so the remark stays one literal; it's becomes 'it''s'.
		buf.append(column.getRemarks().replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("'"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Generates table comment statement.
	 * @return Table comment.
	 */
	private String generateCommentOnTable() {
		final StringBuffer buf = new StringBuffer();
		buf.append("comment on table "); //$NON-NLS-1$
		buf.append(getQualifiedName());
		buf.append(" is "); //$NON-NLS-1$
		buf.append("'"); //$NON-NLS-1$
		buf.append(table.getRemarks().replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("'"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Returns generated warnings.
	 * @return List of warnings.
	 */
	public List getWarnings() {
		// This is the live list. Warnings build up across generate calls until clearWarnings is
		// called.
		return warnings;
	}

	/**
	 * Clear warnings.
	 */
	public void clearWarnings() {
		warnings.clear();
	}
}
