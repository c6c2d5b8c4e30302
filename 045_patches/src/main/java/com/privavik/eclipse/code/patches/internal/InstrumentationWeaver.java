/*
 * OSGi weaving hook that forwards every class being defined to the shared InstrumentationManager,
 * creating the manager as soon as the hook is constructed.
 */
package com.privavik.eclipse.code.patches.internal;

import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

public class InstrumentationWeaver implements WeavingHook {

	public InstrumentationWeaver() {
		InstrumentationManager.getInstance();
	}
	
	@Override
	public void weave(WovenClass wovenClass) {
		InstrumentationManager.getInstance().weave(wovenClass);
	}

}
