/*
 * Early-startup hook that only calls TernCorePlugin.getDefault(), touching the Tern core plug-in
 * as the workbench starts.
 */
package com.privavik.eclipse.javascript.tern;

import org.eclipse.ui.IStartup;

import tern.eclipse.ide.core.TernCorePlugin;

public class PluginStartup implements IStartup {

	@Override
	public void earlyStartup() {
		TernCorePlugin.getDefault();
	}

}
