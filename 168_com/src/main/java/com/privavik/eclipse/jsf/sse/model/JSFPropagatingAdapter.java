/*
 * Propagating adapter registered under its own class, so models can keep it apart from the plain
 * XML propagating adapter. It passes every change to the superclass except event type 5, which
 * takes a separate path.
 */
package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.propagate.PropagatingAdapterImpl;

public class JSFPropagatingAdapter extends PropagatingAdapterImpl {

	public static final Class JSFPropagatingAdapterClass;

	static Class jsfPropagatingAdapterClassCache;
	static Class propagatingAdapterClassCache;

	static {
		Class classCache;
		if ((classCache = jsfPropagatingAdapterClassCache) == null) {
			try {
				classCache = jsfPropagatingAdapterClassCache = Class
						.forName("com.privavik.eclipse.jsf.sse.model.JSFPropagatingAdapter");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		JSFPropagatingAdapterClass = classCache;
	}

	public boolean isAdapterForType(Object type) {
		// Matches only this exact class object, so asking for the plain propagating adapter type
		// does not return this adapter.
		return type.equals(JSFPropagatingAdapterClass);
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
		// For event type 5 the superclass handling is skipped. The looked-up class is cached after
		// the first such event.
		if (eventType == 5) {
			Class cls;
			if ((cls = propagatingAdapterClassCache) == null) {
				try {
					cls = propagatingAdapterClassCache = Class
							.forName("org.eclipse.wst.sse.core.internal.PropagatingAdapter");
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
			}
			// Only looks up the adapter; the event is not propagated further.
			notifier.getAdapterFor(cls);

		} else
			super.notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
	}
}
