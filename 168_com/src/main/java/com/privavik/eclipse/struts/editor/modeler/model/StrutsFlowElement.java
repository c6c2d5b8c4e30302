package com.privavik.eclipse.struts.editor.modeler.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the Struts flow diagram's model objects (diagram, nodes, transitions, labels): property-change
 * listeners (the edit parts) and the property sheet's view of the object.
 */
public abstract class StrutsFlowElement implements IPropertySource {

	private final transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/** Tells the listeners that a property changed, also when old and new values are null or equal. */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	/** Tells the listeners that a part of the structure (children, inputs, outputs) changed. */
	protected void fireStructureChange(String property, Object child) {
		firePropertyChange(property, null, child);
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[0];
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
