/*
 * Contract for rewriting a class as it is woven, reporting whether it changed.
 */
package com.privavik.eclipse.patches;

import org.osgi.framework.hooks.weaving.WovenClass;

public interface IWeavingExtension {
	public boolean weave(WovenClass wovenClass) throws Exception; 
}
