package com.privavik.eclipse.preprocess.internal;

import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * Eclipse OSGi {@link WeavingHook} for class weaving. The weaving is handled in the
 * {@link InstrumentationManager}.
 */
public class InstrumentationWeaver implements WeavingHook {

	/**
	 * Creating the manager here registers its service listener before the first class is woven.
	 */
	public InstrumentationWeaver() {
		InstrumentationManager.getInstance();
	}

	public void weave(WovenClass wovenClass) {
		InstrumentationManager.getInstance().weave(wovenClass);
	}

}
