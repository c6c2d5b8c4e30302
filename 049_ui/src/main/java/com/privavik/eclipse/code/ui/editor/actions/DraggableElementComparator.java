/*
 * Orders a column's controls by the panel weight the manager stores for each element, lowest
 * first, breaking ties by element ID so equal weights still sort consistently. A control that is
 * not a DraggableElement sorts ahead of one that is.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import java.util.Comparator;

import org.eclipse.swt.widgets.Control;

public class DraggableElementComparator implements Comparator<Control> {

	private PanelsManager manager;

	DraggableElementComparator(PanelsManager manager) {
		this.manager=manager;
	}
	
	@Override
	public int compare(Control c1, Control c2) {
		if(!(c1 instanceof DraggableElement))
			return -1;
		if(!(c2 instanceof DraggableElement))
			return 1;
		
		String id1 = ((DraggableElement)c1).getElement().getID();
		String id2 = ((DraggableElement)c2).getElement().getID();
	
		double w1 = manager.getPanelWeight(id1);
		double w2 = manager.getPanelWeight(id2);
		if(w1<w2) return -1;
		if(w1>w2) return 1;
		// Equal weights, e.g. both 1.5, fall back to ordering by ID string.
		return id1.compareTo(id2);
	}
	

}
