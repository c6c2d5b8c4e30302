/*
 * Factory that creates JSFPropagatingAdapter instances. It passes their class to the XML
 * propagating factory together with the flag true.
 */
package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.wst.xml.core.internal.propagate.PropagatingAdapterFactoryImpl;

public class JSFPropagatingAdapterFactoryImpl extends PropagatingAdapterFactoryImpl {

	/**
	 * Declares ClassNotFoundException, which is why JSFModelLoader catches Throwable. The lookup
	 * itself fails with NoClassDefFoundError instead.
	 */
	public JSFPropagatingAdapterFactoryImpl() throws ClassNotFoundException {
		super(loadJSFPropagatingAdapterClass(), true);
	}

	private static Class loadJSFPropagatingAdapterClass() {
		Class cls;
		if ((cls = jsfPropagatingAdapterClassCache) == null)
			try {
				cls = jsfPropagatingAdapterClassCache = Class
						.forName("com.privavik.eclipse.jsf.sse.model.JSFPropagatingAdapter");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		return cls;
	}

	/**
	 * Has its own cache field, separate from the same-named one in JSFPropagatingAdapter.
	 */
	static Class jsfPropagatingAdapterClassCache;
}
