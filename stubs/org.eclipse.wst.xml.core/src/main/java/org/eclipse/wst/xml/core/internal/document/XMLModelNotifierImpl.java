// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): tells the adapters of a DOM model's nodes of
// the changes of those nodes (a model kind's loader may give its model a notifier of its own class).
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class XMLModelNotifierImpl {

	/** Tells each adapter of the notifier of a change (eventType: INodeNotifier.ADD, REMOVE, CHANGE, ...). */
	public void notify(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		for (Object adapter : notifier.getAdapters())
			((INodeAdapter) adapter).notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
	}
}
