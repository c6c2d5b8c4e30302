// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): an adapter that a node notifier tells of its changes.
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeAdapter {

	boolean isAdapterForType(Object type);

	void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
