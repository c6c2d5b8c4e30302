package com.privavik.eclipse.erdesigner.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ER diagram's model objects: an ordered list of children and property-change
 * listeners (the edit parts). A change of the children is fired as the "children" structure change.
 */
public abstract class ERBasicModel {

	public static final String CHILDREN = "children"; //$NON-NLS-1$

	private final List children = new ArrayList();
	private final transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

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

	/** Tells the listeners that a property changed; with null or equal old and new values it is still told. */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	/** Tells the listeners that a part of the structure (children, inputs, outputs, routing) changed. */
	public void fireStructureChange(String property, Object child) {
		firePropertyChange(property, null, child);
	}
}
