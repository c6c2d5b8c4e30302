// Stand-in for the Hibernate Tools console plug-in: a <column> (or a primary key's <key-column>) override.
package org.hibernate.eclipse.console.model;

public interface IRevEngColumn {

	String getName();

	void setName(String name);

	String getJDBCType();

	void setJDBCType(String type);

	/** The Hibernate type. */
	String getType();

	void setType(String type);

	String getPropertyName();

	void setPropertyName(String name);

	void setExcluded(boolean exclude);
}
