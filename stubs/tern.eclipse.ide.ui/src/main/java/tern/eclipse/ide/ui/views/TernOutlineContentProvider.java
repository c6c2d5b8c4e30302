// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the tree of an outline: the root's
// nodes of an outline provider (or a note while it is computed or when it cannot be had), and each node's children.
package tern.eclipse.ide.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;

import tern.server.protocol.outline.IJSNode;

public class TernOutlineContentProvider implements ITreeContentProvider {

	public static final Object COMPUTING_NODE = "Computing outline...";
	public static final Object UNAVAILABLE_NODE = "Outline is not available";

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IOutlineProvider) {
			IOutlineProvider provider = (IOutlineProvider) inputElement;
			switch (provider.getOutlineState()) {
			case Computing:
				return new Object[] { COMPUTING_NODE };
			case Unavailable:
				return new Object[] { UNAVAILABLE_NODE };
			default:
				return provider.getRoot() != null ? provider.getRoot().getChildren().toArray() : new Object[0];
			}
		}
		return new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof IJSNode ? ((IJSNode) parentElement).getChildren().toArray() : new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof IJSNode ? ((IJSNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof IJSNode && !((IJSNode) element).getChildren().isEmpty();
	}
}
