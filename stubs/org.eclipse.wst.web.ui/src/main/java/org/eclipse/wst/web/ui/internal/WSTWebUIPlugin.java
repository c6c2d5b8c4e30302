// Stand-in for WTP's web tools UI plug-in class (outside code that no registry serves): only the members the parts call.
// The bundle's activator; the parts reach the workbench through it.
package org.eclipse.wst.web.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WSTWebUIPlugin extends AbstractUIPlugin {
	private static WSTWebUIPlugin plugin;

	public WSTWebUIPlugin() {
		plugin = this;
	}

	public static WSTWebUIPlugin getDefault() {
		return plugin;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
