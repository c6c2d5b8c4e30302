/*
 * Builds the drag-and-drop command for the outline tree viewer. If any dragged element is not a
 * DOM node, it returns the shared unexecutable command; otherwise a DragJSFNodeCommand takes the
 * whole collection.
 */
package com.privavik.eclipse.jsf.outline;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.common.ui.internal.dnd.DragAndDropCommand;
import org.eclipse.wst.common.ui.internal.dnd.DragAndDropManager;
import org.w3c.dom.Node;

public final class JSFDragAndDropManager implements DragAndDropManager {

	private final TreeViewer viewer;

	public JSFDragAndDropManager(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public DragAndDropCommand createCommand(Object target, float location,
			int operations, int operation, Collection source) {
		// An empty collection passes this check and still gets a node command.
		for (Iterator iter = source.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (!(element instanceof Node)) {
				return UnexecutableDragAndDropCommand.INSTANCE;
			}
		}
		
		return new DragJSFNodeCommand(target, location, operations, operation, source,
				viewer);
	}

}
