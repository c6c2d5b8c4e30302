// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the builder of the context menu of an XML
// outline's nodes. With no node selected it asks for the actions that add document children; for one selected node
// it asks for the node's edit actions (the document node: the actions that add document children), then adds Delete
// for the selected nodes, which removes them from the model's DOM.
package org.eclipse.wst.xml.ui.internal.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AbstractNodeActionManager {

	protected IStructuredModel fModel;
	protected Viewer fViewer;

	protected AbstractNodeActionManager(IStructuredModel model, Viewer viewer) {
		fModel = model;
		fViewer = viewer;
	}

	/** The model given to the constructor. */
	public IStructuredModel getModel() {
		return fModel;
	}

	/** Fills the menu for the nodes of the selection (with no node selected: the actions that add document children). */
	public void fillContextMenu(IMenuManager menu, ISelection selection) {
		List<Node> nodes = new ArrayList<Node>();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof Node)
					nodes.add((Node) o);
			}
		}
		if (nodes.isEmpty() && fModel instanceof org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel)
			contributeAddDocumentChildActions(menu, ((org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel) fModel).getDocument(), -1, -1);
		if (nodes.size() == 1) {
			Node node = nodes.get(0);
			if (node.getNodeType() == Node.DOCUMENT_NODE)
				contributeAddDocumentChildActions(menu, (Document) node, -1, -1);
			else
				contributeEditActions(menu, node);
		}
		List<Node> deletable = new ArrayList<Node>();
		for (Node node : nodes)
			if (node.getParentNode() != null)
				deletable.add(node);
		if (!deletable.isEmpty())
			contributeAction(menu, createDeleteAction(deletable));
	}

	/** Adds the action when it is enabled. */
	protected void contributeAction(IMenuManager menu, Action action) {
		if (action != null && action.isEnabled())
			menu.add(action);
	}

	protected void contributeEditActions(IMenuManager menu, Node node) {
	}

	protected void contributeAddDocumentChildActions(IMenuManager menu, Document document, int ic, int vc) {
	}

	/** Inserts the nodes into parent before its child at index (appended past the last child), as one change of the model. */
	public void insertNodesAtIndex(Node parent, List list, int index) {
		if (fModel != null)
			fModel.beginRecording(this, "Insert"); //$NON-NLS-1$
		try {
			Node before = index >= 0 && index < parent.getChildNodes().getLength() ? parent.getChildNodes().item(index) : null;
			for (Iterator it = list.iterator(); it.hasNext();)
				parent.insertBefore((Node) it.next(), before);
		} finally {
			if (fModel != null)
				fModel.endRecording(this);
		}
	}

	protected Action createDeleteAction(List nodes) {
		return new DeleteAction(nodes);
	}

	/** Removes the nodes from their parents, as one change of the model. */
	public class DeleteAction extends Action {

		private final List<Node> nodes;

		public DeleteAction(List nodes) {
			super("Remove"); //$NON-NLS-1$
			this.nodes = new ArrayList<Node>(nodes);
		}

		@Override
		public void run() {
			if (fModel != null)
				fModel.beginRecording(this, getText());
			try {
				for (Node node : nodes)
					if (node.getParentNode() != null)
						node.getParentNode().removeChild(node);
			} finally {
				if (fModel != null)
					fModel.endRecording(this);
			}
		}
	}
}
