package com.privavik.eclipse.jsf.modeler.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the JSF flow designer's model objects (diagram, resources, navigation cases): an ordered
 * list of children and property-change listeners (the edit parts).
 */
public abstract class JSFBasicModel {

	public static final String CHILDREN = "children"; //$NON-NLS-1$

	private final List children = new ArrayList();

	private final transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/** The flow synchronizer's pass that last saw this object in the config (-1: taken off the diagram). */
	private int synchId;

	public int getSynchId() {
		return synchId;
	}

	public void setSynchId(int synchId) {
		this.synchId = synchId;
	}

	public List getChildren() {
		return children;
	}

	public void addChild(Object child) {
		children.add(child);
		fireStructureChange(CHILDREN, child);
	}

	public void removeChild(Object child) {
		if (children.remove(child))
			fireStructureChange(CHILDREN, child);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/** Tells the listeners that a property changed, also when old and new values are null or equal. */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	/** Tells the listeners that a part of the structure (children, inputs, outputs) changed. */
	public void fireStructureChange(String property, Object child) {
		firePropertyChange(property, null, child);
	}
}
