/*
 * Moves dragged outline nodes onto a target that is either a DOM node or a Category grouping, or
 * only checks whether the move is allowed. executeHelper works out the parent and reference child
 * for the drop. It drops sources nested inside other sources and passes each remaining node to
 * doModify. doModify refuses a node the Category rejects, or a parent whose name differs from the
 * node's current parent, before handing off to the inherited move.
 */
package com.privavik.eclipse.jsf.outline;

import com.privavik.eclipse.jsf.sse.model.Category;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;
import org.w3c.dom.Node;

public class DragJSFNodeCommand extends WTPDragNodeCommand {

	public boolean executeHelper(boolean testOnly) {
		boolean result = true;
		
		Node parentNode;
		Node refChild;
		
		if (target instanceof Node) {
			Node targetNode = (Node) target;
			parentNode = getParentForDropPosition(targetNode);
			refChild = getRefChild(targetNode);
		} else if (target instanceof Category) {
			Category category = (Category) target;
			parentNode = category.getDocumentElement();
			Object[] children = category.getChildren();
			// For a Category, nodes go ahead of its first child; with no children the reference
			// child is null.
			if (children.length > 0) {
				refChild = (Node) children[0];
			} else {
				refChild = null;
			}
		} else {
			// Any other target cannot take a drop, so the command fails without touching the
			// model.
			return false;
		}

		Vector sourcesList = new Vector();
		sourcesList.addAll(sources);
		// Working on a copy lets nested selections be pruned without altering the caller's
		// collection.
		removeMemberDescendants(sourcesList);

		// More than five sources, e.g. six, switches the model change to batch mode; five or fewer
		// use a normal change.
		boolean performBatchUpdate = (sourcesList.size() > 5);
		// A test-only run neither opens nor closes a model change, so begin and end stay paired
		// under the same flag.
		if (!testOnly) {
			beginModelChange(parentNode, performBatchUpdate);
		}

		for (Iterator i = sourcesList.iterator(); i.hasNext();) {
			Object source = i.next();
			if (false == source instanceof Node)
				continue;
			result = doModify((Node) source, parentNode, refChild, testOnly);
			// The first refused source stops the loop, but the model change is still closed below.
			if (!result)
				break;
		}
		if (!testOnly) {
			endModelChange(parentNode, performBatchUpdate);
		}
		
		return result;
	}
	
	protected boolean doModify(Node source, Node parentNode, Node refChild, boolean testOnly) {
		if (target instanceof Category) {
			if (! ((Category) target).accepts(source))
				return false;
		}
		// Only names are compared, so a node can move only under a parent named like its current
		// one.
		if (false == parentNode.getNodeName().equals(source.getParentNode().getNodeName()))
			return false;
		return super.doModify(source, parentNode, refChild, testOnly);
	}

	public DragJSFNodeCommand(Object target, float location, int operations, int operation, Collection sources, TreeViewer viewer) {
		super(target, location, operations, operation, sources, viewer);
	}
}
