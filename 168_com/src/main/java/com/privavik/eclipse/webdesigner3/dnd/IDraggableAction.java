package com.privavik.eclipse.webdesigner3.dnd;

import org.eclipse.jface.action.IAction;

/**
 * A palette action that can be dragged into the page: the HTML it inserts, and whether it lets a drag
 * start now.
 */
public interface IDraggableAction extends IAction {

	/** The HTML that a drop inserts; null or empty when there is nothing to insert. */
	String getHtmlString();

	/** Whether a drag of this action may start. */
	boolean canDrag();
}
