package com.privavik.eclipse.jsf.outline;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.wst.common.ui.internal.dnd.DefaultDragAndDropCommand;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/**
 * Drop of outline nodes on an outline node: the dragged nodes go before the target node (dropped on its upper half) or
 * after it (lower half), under the target's parent; a copy drop inserts copies. Subclasses decide what may be moved.
 */
public abstract class WTPDragNodeCommand extends DefaultDragAndDropCommand {

	protected final TreeViewer viewer;

	public WTPDragNodeCommand(Object target, float location, int operations, int operation, Collection sources,
			TreeViewer viewer) {
		super(target, location, operations, operation, sources);
		this.viewer = viewer;
	}

	protected boolean isAfter() {
		return location > 0.5f;
	}

	protected Node getParentForDropPosition(Node targetNode) {
		return targetNode.getParentNode();
	}

	protected Node getRefChild(Node targetNode) {
		return isAfter() ? targetNode.getNextSibling() : targetNode;
	}

	/** Drops from the list the nodes whose ancestor is in the list too (they move with it). */
	protected void removeMemberDescendants(Collection nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Object node = i.next();
			if (node instanceof Node)
				for (Node parent = ((Node) node).getParentNode(); parent != null; parent = parent.getParentNode())
					if (nodes.contains(parent)) {
						i.remove();
						break;
					}
		}
	}

	private static IStructuredModel modelOf(Node node) {
		return node instanceof IDOMNode ? ((IDOMNode) node).getModel() : null;
	}

	/** Starts one change of the parent's model; a batch also stops the tree's redraw until endModelChange. */
	protected void beginModelChange(Node parent, boolean batchUpdate) {
		IStructuredModel model = modelOf(parent);
		if (model != null)
			model.aboutToChangeModel();
		if (batchUpdate && viewer != null && viewer.getControl() != null)
			viewer.getControl().setRedraw(false);
	}

	protected void endModelChange(Node parent, boolean batchUpdate) {
		IStructuredModel model = modelOf(parent);
		if (model != null)
			model.changedModel();
		if (batchUpdate && viewer != null && viewer.getControl() != null)
			viewer.getControl().setRedraw(true);
	}

	/**
	 * Puts the source (a copy for a copy drop) under the parent before refChild (last when null). Refused when the
	 * source is the parent or one of its ancestors.
	 */
	protected boolean doModify(Node source, Node parentNode, Node refChild, boolean testOnly) {
		for (Node n = parentNode; n != null; n = n.getParentNode())
			if (n == source)
				return false;
		if (testOnly)
			return true;
		Node moved = (operation & DND.DROP_COPY) != 0 ? source.cloneNode(true) : source;
		if (moved != refChild)
			parentNode.insertBefore(moved, refChild);
		return true;
	}
}
