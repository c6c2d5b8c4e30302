// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
// A data model made directly from its provider; it hands every call to the factory's model.
package org.eclipse.wst.common.frameworks.internal.datamodel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class DataModelImpl implements IDataModel {
	private final IDataModel model;

	public DataModelImpl(IDataModelProvider provider) {
		model = DataModelFactory.createDataModel(provider);
		provider.setDataModel(this);
	}

	public Object getProperty(String propertyName) { return model.getProperty(propertyName); }
	public String getStringProperty(String propertyName) { return model.getStringProperty(propertyName); }
	public boolean getBooleanProperty(String propertyName) { return model.getBooleanProperty(propertyName); }
	public void setProperty(String propertyName, Object value) { model.setProperty(propertyName, value); }
	public void setBooleanProperty(String propertyName, boolean value) { model.setBooleanProperty(propertyName, value); }
	public void setStringProperty(String propertyName, String value) { model.setStringProperty(propertyName, value); }
	public boolean isPropertySet(String propertyName) { return model.isPropertySet(propertyName); }
	public boolean isProperty(String propertyName) { return model.isProperty(propertyName); }
	public IStatus validateProperty(String propertyName) { return model.validateProperty(propertyName); }
	public IStatus validate() { return model.validate(); }
	public IDataModelOperation getDefaultOperation() { return model.getDefaultOperation(); }
	public void addListener(IDataModelListener listener) { model.addListener(listener); }
	public void removeListener(IDataModelListener listener) { model.removeListener(listener); }
	public void notifyPropertyChange(String propertyName, int flag) { model.notifyPropertyChange(propertyName, flag); }
	public org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) { return model.getPropertyDescriptor(propertyName); }
	public org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) { return model.getValidPropertyDescriptors(propertyName); }
	public boolean isPropertyEnabled(String propertyName) { return model.isPropertyEnabled(propertyName); }
	public Object getDefaultProperty(String propertyName) { return model.getDefaultProperty(propertyName); }
	public java.util.Collection<String> getAllProperties() { return model.getAllProperties(); }
}
