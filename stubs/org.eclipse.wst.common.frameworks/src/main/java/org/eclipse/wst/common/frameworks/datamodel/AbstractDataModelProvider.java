// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDataModelProvider implements IDataModelProvider {
	protected IDataModel model;

	public Set<String> getPropertyNames() {
		return new HashSet<String>();
	}

	public final void setDataModel(IDataModel model) {
		this.model = model;
	}

	public final IDataModel getDataModel() {
		return model;
	}

	public void init() {
	}

	public Object getDefaultProperty(String propertyName) {
		return null;
	}

	public boolean propertySet(String propertyName, Object value) {
		return true;
	}

	public IStatus validate(String propertyName) {
		return Status.OK_STATUS;
	}

	public IDataModelOperation getDefaultOperation() {
		return null;
	}

	public void dispose() {
	}

	protected final Object getProperty(String propertyName) {
		return model.getProperty(propertyName);
	}

	protected final String getStringProperty(String propertyName) {
		return model.getStringProperty(propertyName);
	}

	protected final boolean getBooleanProperty(String propertyName) {
		return model.getBooleanProperty(propertyName);
	}

	protected final void setProperty(String propertyName, Object value) {
		model.setProperty(propertyName, value);
	}

	protected final boolean isPropertySet(String propertyName) {
		return model.isPropertySet(propertyName);
	}

	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		Object value = getProperty(propertyName);
		return value == null ? null : new DataModelPropertyDescriptor(value);
	}

	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		return new DataModelPropertyDescriptor[0];
	}

	public boolean isPropertyEnabled(String propertyName) {
		return true;
	}
}
