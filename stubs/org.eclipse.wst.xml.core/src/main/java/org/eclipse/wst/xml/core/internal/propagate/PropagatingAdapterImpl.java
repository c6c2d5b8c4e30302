// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the propagating adapter: when a node is added
// below the node it adapts, it adapts the new node and each node below it with every adapter factory of the model
// (so they get the model's adapters at once, this one among them).
package org.eclipse.wst.xml.core.internal.propagate;

import org.eclipse.wst.sse.core.internal.PropagatingAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public class PropagatingAdapterImpl implements PropagatingAdapter {

	public PropagatingAdapterImpl() {
		super();
	}

	public boolean isAdapterForType(Object type) {
		return PropagatingAdapter.class.equals(type);
	}

	/**
	 * On ADD, adapts the added node and the nodes below it; on STRUCTURE_CHANGED (the model read its text again: all
	 * nodes below are new), the nodes below the notifier.
	 */
	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		if (eventType == INodeNotifier.ADD && newValue instanceof IDOMNode)
			adaptNewChildren((IDOMNode) newValue);
		else if (eventType == INodeNotifier.STRUCTURE_CHANGED)
			adaptChildren(notifier);
	}

	/** Adapts the nodes below the node. */
	void adaptChildren(INodeNotifier node) {
		for (Node child = node instanceof Node ? ((Node) node).getFirstChild() : null; child != null; child = child.getNextSibling()) {
			if (child instanceof IDOMNode)
				adaptNewChildren((IDOMNode) child);
		}
	}

	/** Adapts the node and the nodes below it with the factories of its model. */
	private void adaptNewChildren(IDOMNode node) {
		if (node.getModel() == null)
			return;
		for (INodeAdapterFactory factory : node.getModel().getFactoryRegistry().getFactories())
			factory.adapt(node);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof IDOMNode)
				adaptNewChildren((IDOMNode) child);
		}
	}
}
