/*
 * Holds the metadata of one index as mutable fields, with an ordered list of its columns. validate
 * checks that the index has a name, a table name and at least one column, and stores the message
 * of the first check that fails for getMessage. copy builds a new instance with the same field
 * values and a new list that holds the same column objects.
 */
package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Meta information about index. 
 *
 */
public class MEIndex {

	/** Catalog name for table name.*/
	private String catalog;
	
	/** Schema name for table name.*/
	private String schema;
	
	/** Table table name.*/
	private String tableName;
	
	/** Indicate index unique or non-unique.*/
	private boolean unique;
	
	private String indexQualifier;
	
	/** Index name.*/
	private String name;
	
	private short type;
	
	private int cardinality;
	
	private int pages;
	
	private String filter;
	
	/** List of index columns.*/
	private List indexColumns = new LinkedList();
	
	/**
	 * Set only when validate finds a failure; stays null until then, and a later successful
	 * validate does not clear it.
	 */
	private String message;
		
	public int getCardinality() {
		return cardinality;
	}
	
	public void setCardinality(final int cardinality) {
		this.cardinality = cardinality;
	}
		
	public String getCatalog() {
		return catalog;
	}
	
	public void setCatalog(final String catalog) {
		this.catalog = catalog;
	}
		
	public String getFilter() {
		return filter;
	}
	
	public void setFilter(final String filter) {
		this.filter = filter;
	}
		
	/**
	 * Returns the live list, so changes made by the caller change this index.
	 */
	public List getIndexColumns() {
		return indexColumns;
	}
	
	/**
	 * Replaces the list reference, so addColumn and removeColumn then work on the list passed in.
	 */
	public void setIndexColumns(final List indexColumns) {
		this.indexColumns = indexColumns;
	}
		
	public String getIndexQualifier() {
		return indexQualifier;
	}
	
	public void setIndexQualifier(final String indexQualifier) {
		this.indexQualifier = indexQualifier;
	}
		
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
		
	public int getPages() {
		return pages;
	}
	
	public void setPages(final int pages) {
		this.pages = pages;
	}
		
	public String getSchema() {
		return schema;
	}
	
	public void setSchema(final String schema) {
		this.schema = schema;
	}
		
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}
		
	public short getType() {
		return type;
	}
	
	public void setType(final short type) {
		this.type = type;
	}
		
	public boolean isUnique() {
		return unique;
	}
	
	public void setUnique(final boolean unique) {
		this.unique = unique;
	}
	
	public void addColumn(final MEIndexColumn column) {
		indexColumns.add(column);
	}
	
	public void removeColumn(final MEIndexColumn column) {
		// List.remove(Object) drops only the first equal element and does nothing if there is
		// none.
		indexColumns.remove(column);
	}
	
	public MEIndex copy(){
		final MEIndex index = new MEIndex();
		index.setCardinality(cardinality);
		index.setCatalog(catalog);
		index.setFilter(filter);
		index.setIndexQualifier(indexQualifier);
		index.setName(name);
		index.setPages(pages);
		index.setSchema(schema);
		index.setTableName(tableName);
		index.setType(type);
		index.setUnique(unique);
		// A fresh list means adding or removing columns on the copy leaves the original unchanged,
		// though both share the same column objects.
		final List indexColumnList = new LinkedList();
		final Iterator iter = indexColumns.iterator();
		while (iter.hasNext()) {
			indexColumnList.add(iter.next());
		}
		index.setIndexColumns(indexColumnList);
		return index;
	}

	/**
	 * Checks run in order and the first failure wins; with an empty name and no columns, only the
	 * name-required message is stored.
	 */
	public boolean validate() {
		if (name == null || name.length() == 0){
			return message(Messages.MEIndex_index_name_required);
	    }
		if (tableName == null || tableName.length() == 0){
			return message(Messages.MEIndex_table_name_required);	
		}
		if (indexColumns.size() == 0){
			return message(Messages.MEIndex_index_must_have_one_column);
		}
		return true;
	}
	
	/**
	 * Always returns false so validate can report a failure and return in one statement.
	 */
	private boolean message(final String message){
		this.message = message;
		return false;
	}
	
	public String getMessage(){
		return message;
	}
}
