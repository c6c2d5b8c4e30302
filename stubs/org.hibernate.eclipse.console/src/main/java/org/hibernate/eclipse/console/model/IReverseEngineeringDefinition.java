// Stand-in for the Hibernate Tools console plug-in: the model of a reverse-engineering settings file (hibernate.reveng.xml),
// as the type-mapping table of the console's wizards reads it.
package org.hibernate.eclipse.console.model;

import java.beans.PropertyChangeListener;

public interface IReverseEngineeringDefinition {

	/** Fired with this name whenever the type mappings change. */
	String TYPEMAPPING_STRUCTURE = "typeMappingStructure";

	ITypeMapping[] getTypeMappings();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
