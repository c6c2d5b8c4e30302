/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.VectorListModel): a list model over a vector it shares. */
package com.jhlabs.app;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class VectorListModel extends AbstractListModel {
	private final Vector vector;

	public VectorListModel(Vector vector) {
		this.vector = vector;
	}

	public int getSize() { return vector.size(); }
	public Object getElementAt(int index) { return vector.elementAt(index); }

	public void addElement(Object o) {
		vector.addElement(o);
		fireIntervalAdded(this, vector.size() - 1, vector.size() - 1);
	}

	public void removeElement(Object o) {
		int index = vector.indexOf(o);
		if (index >= 0) {
			vector.removeElementAt(index);
			fireIntervalRemoved(this, index, index);
		}
	}
}
