// Stand-in for the Hibernate Tools console plug-in: a <sql-type> entry of a reverse-engineering settings file's type mapping.
package org.hibernate.eclipse.console.model;

public interface ITypeMapping {

	String getJDBCType();

	void setJDBCType(String type);

	String getHibernateType();

	void setHibernateType(String type);

	/** null: not set */
	Integer getLength();

	void setLength(Integer length);

	Integer getScale();

	void setScale(Integer scale);

	Integer getPrecision();

	void setPrecision(Integer precision);

	/** The not-null attribute; null: not set. */
	Boolean getNotNull();

	void setNotNull(Boolean notNull);
}
