// Stand-in for the Hibernate Tools console plug-in: a <table> override of a reverse-engineering settings file.
package org.hibernate.eclipse.console.model;

public interface IRevEngTable {

	String getName();

	void setName(String name);

	String getCatalog();

	void setCatalog(String catalog);

	String getSchema();

	void setSchema(String schema);

	String getClassname();

	void setClassname(String classname);

	/** null: the table has no <primary-key> */
	IRevEngPrimaryKey getPrimaryKey();

	/** Adds an empty <primary-key> when the table has none. */
	void addPrimaryKey();

	IRevEngColumn[] getColumns();

	/** Appends a column made by the definition's createColumn. */
	void addColumn(IRevEngColumn column);
}
