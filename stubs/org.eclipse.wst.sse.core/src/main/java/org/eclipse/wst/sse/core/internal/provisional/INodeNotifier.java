// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): an object that adapters attach to and that tells them of its changes.
package org.eclipse.wst.sse.core.internal.provisional;

import java.util.Collection;

public interface INodeNotifier {
	int CHANGE = 1;
	int ADD = 2;
	int REMOVE = 3;
	int STRUCTURE_CHANGED = 4;
	int CONTENT_CHANGED = 5;

	void addAdapter(INodeAdapter adapter);

	void removeAdapter(INodeAdapter adapter);

	/** The first adapter that answers isAdapterForType(type), or null. */
	INodeAdapter getAdapterFor(Object type);

	Collection getAdapters();

	/** Tells every adapter of a change (eventType: CHANGE, ADD, REMOVE, ...). */
	void notify(int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
