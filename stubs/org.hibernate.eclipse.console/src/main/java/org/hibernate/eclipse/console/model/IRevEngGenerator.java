// Stand-in for the Hibernate Tools console plug-in: a primary key's <generator>.
package org.hibernate.eclipse.console.model;

public interface IRevEngGenerator {

	String getGeneratorClassName();

	void setGeneratorClassName(String className);
}
