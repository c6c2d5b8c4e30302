// Stand-in for the Hibernate Tools console plug-in: a table's <primary-key> override.
package org.hibernate.eclipse.console.model;

public interface IRevEngPrimaryKey {

	/** null: no <generator> */
	IRevEngGenerator getGenerator();

	/** Adds a <generator> when there is none. */
	void addGenerator();

	IRevEngColumn[] getColumns();

	/** Appends an empty <key-column>; it is the last of getColumns(). */
	void addColumn();
}
