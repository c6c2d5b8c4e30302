package com.privavik.eclipse.patches.internal;

import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * OSGi {@link WeavingHook} that {@link com.privavik.eclipse.patches.PatchesPlugin} registers; the
 * weaving itself is handled by the {@link InstrumentationManager}.
 */
public class InstrumentationWeaver implements WeavingHook {

	/**
	 * Creating the manager here registers its service listener before the first class is woven.
	 */
	public InstrumentationWeaver() {
		InstrumentationManager.getInstance();
	}

	@Override
	public void weave(WovenClass wovenClass) {
		InstrumentationManager.getInstance().weave(wovenClass);
	}

}
