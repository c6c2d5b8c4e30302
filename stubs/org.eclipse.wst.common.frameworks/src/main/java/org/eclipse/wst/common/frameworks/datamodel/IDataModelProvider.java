// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public interface IDataModelProvider {
	IStatus OK_STATUS = org.eclipse.core.runtime.Status.OK_STATUS;

	Set<String> getPropertyNames();

	void setDataModel(IDataModel model);

	void init();

	Object getDefaultProperty(String propertyName);

	/**
	 * Called after a property is set; true asks the model to tell its listeners that the other
	 * properties may have changed.
	 */
	boolean propertySet(String propertyName, Object value);

	IStatus validate(String propertyName);

	IDataModelOperation getDefaultOperation();

	void dispose();

	/** The descriptor of the property's current value. */
	default DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		return null;
	}

	/** The values the property may take; none when it is free. */
	default DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		return new DataModelPropertyDescriptor[0];
	}

	default boolean isPropertyEnabled(String propertyName) {
		return true;
	}
}
