// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
// The data model: values set by name, defaults and checks from its provider.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class DataModel implements IDataModel {
	private final IDataModelProvider provider;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final List<IDataModelListener> listeners = new CopyOnWriteArrayList<IDataModelListener>();

	DataModel(IDataModelProvider provider) {
		this.provider = provider;
	}

	public java.util.Collection<String> getAllProperties() {
		return provider.getPropertyNames();
	}

	public boolean isProperty(String propertyName) {
		return provider.getPropertyNames().contains(propertyName);
	}

	public Object getProperty(String propertyName) {
		if (values.containsKey(propertyName)) {
			return values.get(propertyName);
		}
		return provider.getDefaultProperty(propertyName);
	}

	public String getStringProperty(String propertyName) {
		Object value = getProperty(propertyName);
		return value == null ? "" : value.toString();
	}

	public boolean getBooleanProperty(String propertyName) {
		return Boolean.TRUE.equals(getProperty(propertyName));
	}

	public void setProperty(String propertyName, Object value) {
		values.put(propertyName, value);
		boolean others = provider.propertySet(propertyName, value);
		notifyPropertyChange(propertyName, DataModelEvent.VALUE_CHG);
		if (others) {
			for (String other : provider.getPropertyNames()) {
				if (!other.equals(propertyName) && !values.containsKey(other)) {
					notifyPropertyChange(other, DataModelEvent.DEFAULT_CHG);
				}
			}
		}
	}

	public void setBooleanProperty(String propertyName, boolean value) {
		setProperty(propertyName, Boolean.valueOf(value));
	}

	public void setStringProperty(String propertyName, String value) {
		setProperty(propertyName, value);
	}

	public boolean isPropertySet(String propertyName) {
		return values.containsKey(propertyName);
	}

	public IStatus validateProperty(String propertyName) {
		IStatus status = provider.validate(propertyName);
		return status == null ? Status.OK_STATUS : status;
	}

	/**
	 * The first property whose check is not OK, else OK.
	 */
	public IStatus validate() {
		for (String name : provider.getPropertyNames()) {
			IStatus status = validateProperty(name);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	public IDataModelOperation getDefaultOperation() {
		return provider.getDefaultOperation();
	}

	public void addListener(IDataModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IDataModelListener listener) {
		listeners.remove(listener);
	}

	public void notifyPropertyChange(String propertyName, int flag) {
		DataModelEvent event = new DataModelEvent(this, propertyName, flag);
		for (IDataModelListener l : listeners) {
			l.propertyChanged(event);
		}
	}

	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		return provider.getPropertyDescriptor(propertyName);
	}

	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		DataModelPropertyDescriptor[] descriptors = provider.getValidPropertyDescriptors(propertyName);
		return descriptors == null ? new DataModelPropertyDescriptor[0] : descriptors;
	}

	public boolean isPropertyEnabled(String propertyName) {
		return provider.isPropertyEnabled(propertyName);
	}

	public Object getDefaultProperty(String propertyName) {
		return provider.getDefaultProperty(propertyName);
	}
}
