// Stand-in for WTP's org.eclipse.wst.common.frameworks (served by no registry): the data model's property reads.
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.runtime.IStatus;

public interface IDataModel {
	int VALUE_CHG = DataModelEvent.VALUE_CHG;
	int DEFAULT_CHG = DataModelEvent.DEFAULT_CHG;
	int ENABLE_CHG = DataModelEvent.ENABLE_CHG;
	int VALID_VALUES_CHG = DataModelEvent.VALID_VALUES_CHG;


	Object getProperty(String propertyName);

	String getStringProperty(String propertyName);

	boolean getBooleanProperty(String propertyName);

	void setProperty(String propertyName, Object value);

	void setBooleanProperty(String propertyName, boolean value);

	void setStringProperty(String propertyName, String value);

	boolean isPropertySet(String propertyName);

	boolean isProperty(String propertyName);

	/**
	 * The provider's answer for the property; OK when it has nothing to say.
	 */
	IStatus validateProperty(String propertyName);

	IStatus validate();

	/**
	 * True unless a property's check gives an error (warnings leave the model valid).
	 */
	default boolean isValid() {
		return validate().getSeverity() != IStatus.ERROR;
	}

	IDataModelOperation getDefaultOperation();

	void addListener(IDataModelListener listener);

	void removeListener(IDataModelListener listener);

	void notifyPropertyChange(String propertyName, int flag);

	DataModelPropertyDescriptor getPropertyDescriptor(String propertyName);

	DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName);

	boolean isPropertyEnabled(String propertyName);

	/**
	 * The provider's default for the property, whatever value is set.
	 */
	Object getDefaultProperty(String propertyName);

	/**
	 * The names of the model's properties. This stand-in knows the names of its own model (DataModel) only; any other
	 * model names none.
	 */
	default java.util.Collection<String> getAllProperties() {
		return java.util.Collections.emptySet();
	}

	/**
	 * The model nested under the name: this stand-in holds it as the property of that name.
	 */
	default IDataModel getNestedModel(String nestedModelName) {
		return (IDataModel) getProperty(nestedModelName);
	}
}
