package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Meta information on imported keys. 
 *
 */
public class MEImportedKey {

	/** List for primary key columns.*/
	private List pkColumns;
	/** List for foreign key columns.*/
	private List fkColumns;

	/** Catalog name for primary key table name.*/
	private String pkCatalog;

	/** Schema name for primary key table name.*/
	private String pkSchema;

	/** Primary key table table name.*/
	private String pkTableName;

	/** Primary key name.*/
	private String pkName;

	/** Catalog name for foreign key table name.*/
	private String fkCatalog;

	/** Schema name for foreign key table name.*/
	private String fkSchema;

	/** Foreign key table table name.*/
	private String fkTableName;

	/** Foreign key name.*/
	private String fkName;

	/** If primary key value is changed, how it effects to foreign key column.*/
	private short updateRule = 3;
	
	/** If primary key row is deleted, how it effects to foreign key column.*/
	private short deleteRule = 3;

	/** If can foreign be deferred until commit.*/
	private short deferrability = 7;
	
	/**
	 * Reason for the last failed validate. It is set only on failure and never cleared by a later
	 * success.
	 */
	private String message;

	/**
	 * Constructor.
	 * @param pkCatalog Catalog name for primary key table name.
	 * @param pkSchema Schema name for primary key table name.
	 * @param pkTableName Primary key table table name.
	 * @param pkName Primary key name.
	 * @param fkCatalog Catalog name for foreign key table name.
	 * @param fkSchema Schema name for foreign key table name.
	 * @param fkTableName Foreign key table table name.
	 * @param fkName Foreign key name.
	 * @param updateRule If primary key value is changed, how it effects to foreign key column.
	 * @param deleteRule If primary key row is deleted, how it effects to foreign key column.
	 * @param deferrability If can foreign be deferred until commit.
	 */
	public MEImportedKey(final String pkCatalog, final String pkSchema,
			final String pkTableName, final String pkName,
			final String fkCatalog, final String fkSchema,
			final String fkTableName, final String fkName,
			final short updateRule, final short deleteRule,
			final short deferrability) {
		super();
		this.pkCatalog = pkCatalog;
		this.pkSchema = pkSchema;
		this.pkTableName = pkTableName;
		this.pkName = pkName;
		this.fkCatalog = fkCatalog;
		this.fkSchema = fkSchema;
		this.fkTableName = fkTableName;
		this.fkName = fkName;
		this.updateRule = updateRule;
		this.deleteRule = deleteRule;
		this.deferrability = deferrability;
		pkColumns = new ArrayList();
		fkColumns = new ArrayList();
	}

	/**
	 * Names stay null, and the three rules keep their field initial values.
	 */
	public MEImportedKey(){
		pkColumns = new ArrayList();
		fkColumns = new ArrayList();
	}
	
	public short getDeferrability() {
		return deferrability;
	}

	public void setDeferrability(final short deferrability) {
		this.deferrability = deferrability;
	}

	public short getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(final short deleteRule) {
		this.deleteRule = deleteRule;
	}

	public String getFkCatalog() {
		return fkCatalog;
	}

	public void setFkCatalog(final String fkCatalog) {
		this.fkCatalog = fkCatalog;
	}

	public String getFkName() {
		return fkName;
	}

	public void setFkName(final String fkName) {
		this.fkName = fkName;
	}

	public String getFkSchema() {
		return fkSchema;
	}

	public void setFkSchema(final String fkSchema) {
		this.fkSchema = fkSchema;
	}

	public String getFkTableName() {
		return fkTableName;
	}

	public void setFkTableName(final String fkTableName) {
		this.fkTableName = fkTableName;
	}

	public String getPkCatalog() {
		return pkCatalog;
	}

	public void setPkCatalog(final String pkCatalog) {
		this.pkCatalog = pkCatalog;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(final String pkName) {
		this.pkName = pkName;
	}

	public String getPkSchema() {
		return pkSchema;
	}

	public void setPkSchema(final String pkSchema) {
		this.pkSchema = pkSchema;
	}

	public String getPkTableName() {
		return pkTableName;
	}

	public void setPkTableName(final String pkTableName) {
		this.pkTableName = pkTableName;
	}

	public short getUpdateRule() {
		return updateRule;
	}

	public void setUpdateRule(final short updateRule) {
		this.updateRule = updateRule;
	}

	/**
	 * The pk and fk columns are paired by list position, so the order of calls defines the
	 * mapping.
	 */
	public void addColumns(final String pkColumnName, final String fkColumnName) {
		pkColumns.add(pkColumnName);
		fkColumns.add(fkColumnName);
	}

	public void removeColumns(final String pkColumnName,
			final String fkColumnName) {
		// Removes the first equal entry from each list independently. If either name is repeated,
		// the pairs can shift out of position.
		pkColumns.remove(pkColumnName);
		fkColumns.remove(fkColumnName);
	}

	public void addPkColumns(final String pkColumnName) {
		pkColumns.add(pkColumnName);
	}

	public void removePkColumns(final String pkColumnName) {
		pkColumns.remove(pkColumnName);
	}

	public void addFkColumns(final String fkColumnName) {
		fkColumns.add(fkColumnName);
	}

	public void removeFkColumns(final String fkColumnName) {
		fkColumns.remove(fkColumnName);
	}

	/**
	 * Returns the live list; changes to it change this key.
	 */
	public List getFkColumns() {
		return fkColumns;
	}

	/**
	 * Installs the given list without copying it.
	 */
	public void setFkColumns(final List columns) {
		this.fkColumns = columns;
	}

	public List getPkColumns() {
		return pkColumns;
	}

	public void setPkColumns(final List columns) {
		this.pkColumns = columns;
	}

	public String toString() {
		return fkName + ": (" + fkTableName + "->" + pkTableName + ")";
	}

	/**
	 * Checks run in this order and stop at the first failure, whose message is kept. Only fk
	 * column names are checked for blanks; pk column names are not.
	 */
	public boolean validate() {
		if (fkTableName == null || fkTableName.length() == 0){
			return message(Messages.MEImportedKey_key_table_not_specified);
		}
		if (pkTableName == null || pkTableName.length() == 0){
			return message(Messages.MEImportedKey_referenced_table_not_selected);	
		}
		if (fkName == null || fkName.length() == 0){
			return message(Messages.MEImportedKey_key_name_is_required);			
		}
		if (pkColumns.size() == 0){
			return message(Messages.MEImportedKey_table_must_have_primary_key);
		}
		// The counts must match because each fk column pairs with the pk column at the same index.
		if (pkColumns.size() != fkColumns.size()){
			return message(Messages.MEImportedKey_key_columns_not_selected);	
		}
		final Iterator iter = fkColumns.iterator();
		String columnName;
		while (iter.hasNext()) {
			columnName = (String) iter.next();
			if (columnName == null || columnName.trim().length() == 0){
				return message(Messages.MEImportedKey_key_columns_not_selected);
			}
		}
		return true;
	}

	private boolean message(final String message){
		this.message = message;
		return false;
	}
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * The copy gets its own lists holding the same names, so later list edits do not cross over.
	 * The validation message is not copied.
	 */
	public MEImportedKey copy(){
		final MEImportedKey ik = new MEImportedKey(pkCatalog,pkSchema,pkTableName,pkName,fkCatalog,
				fkSchema,fkTableName,fkName, updateRule, deleteRule,deferrability) ;
		Iterator iter = pkColumns.iterator();
		while (iter.hasNext()) {
			ik.getPkColumns().add(iter.next());	
		}
		iter = fkColumns.iterator();
		while (iter.hasNext()) {
			ik.getFkColumns().add(iter.next());	
		}	
		return (ik);
	}
}
