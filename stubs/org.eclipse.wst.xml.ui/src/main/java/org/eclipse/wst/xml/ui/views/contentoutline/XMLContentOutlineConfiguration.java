// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the outline configuration of the XML
// editors. The outline shows the DOM of the editor's model (elements, with the text and comments beside them),
// each element labelled with its name and id/name attribute; its context menu is filled by the node action
// manager that createNodeActionManager gives, its view menu holds what createMenuContributions gives.
package org.eclipse.wst.xml.ui.views.contentoutline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLContentOutlineConfiguration {

	/** The DOM tree: the model's document, then each node's children but blank text. */
	public ITreeContentProvider getContentProvider(TreeViewer viewer) {
		return new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				if (input instanceof IDOMModel)
					return getChildren(((IDOMModel) input).getDocument());
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object parent) {
				List<Node> children = new ArrayList<Node>();
				if (parent instanceof Node)
					for (Node c = ((Node) parent).getFirstChild(); c != null; c = c.getNextSibling())
						if (c.getNodeType() != Node.TEXT_NODE || c.getNodeValue().trim().length() > 0)
							children.add(c);
				return children.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof Node ? ((Node) element).getParentNode() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		};
	}

	/** An element's name with its id (else name) attribute; other nodes' name or trimmed value. */
	public ILabelProvider getLabelProvider(TreeViewer viewer) {
		return new LabelProvider() {
			@Override
			public String getText(Object o) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String id = e.getAttribute("id"); //$NON-NLS-1$
					if (id == null || id.length() == 0)
						id = e.getAttribute("name"); //$NON-NLS-1$
					return id == null || id.length() == 0 ? e.getNodeName() : e.getNodeName() + " " + id; //$NON-NLS-1$
				}
				if (o instanceof Node) {
					Node n = (Node) o;
					return n.getNodeType() == Node.ELEMENT_NODE || n.getNodeValue() == null ? n.getNodeName() : n.getNodeValue().trim();
				}
				return super.getText(o);
			}
		};
	}

	/** Fills the outline's context menu through the node action manager, on the current selection. */
	public IMenuListener getMenuListener(final TreeViewer viewer) {
		return manager -> {
			XMLNodeActionManager actions = createNodeActionManager(viewer);
			if (actions != null)
				actions.fillContextMenu(manager, viewer.getSelection());
		};
	}

	protected XMLNodeActionManager createNodeActionManager(TreeViewer treeViewer) {
		Object input = treeViewer.getInput();
		return new XMLNodeActionManager(input instanceof IStructuredModel ? (IStructuredModel) input : null, treeViewer);
	}

	/** The items of the outline's view menu (none of its own). */
	protected IContributionItem[] createMenuContributions(TreeViewer viewer) {
		return new IContributionItem[0];
	}
}
