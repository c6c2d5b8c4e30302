/*
 * Drag source for a viewer selection. A drag may start only when every selected element is a
 * TableNode that is a table or a view, and the transferred data is the array of selected elements.
 * Both steps read the provider's current selection.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public final class ExplorerDragListener extends DragSourceAdapter {

    private final ISelectionProvider selectionProvider;

    public ExplorerDragListener(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void dragSetData(DragSourceEvent event) {
        event.data= getSelectedElements();
    }

	/**
	 * Assumes the provider always returns a structured selection.
	 */
	private Object[] getSelectedElements() {
	    IStructuredSelection selection = (IStructuredSelection) selectionProvider.getSelection();
        return selection.toArray();
	}

	public void dragStart(DragSourceEvent event) {
		event.doit= isDraggable();
	}

	/**
	 * An empty selection passes, since the loop finds nothing to reject.
	 */
	private boolean isDraggable() {
		Object [] selectedElements= getSelectedElements();
		for (int i = 0; i < selectedElements.length; i++) {
			Object object = selectedElements[i];
			if(!(object instanceof TableNode))
				return false;
			TableNode node= (TableNode) object;
			if(!(node.isTable() || node.isView()))
				return false;
		}
		return true;
	}
}
