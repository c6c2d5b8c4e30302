// Stand-in for WTP's org.eclipse.wst.dtd.core (served by no registry): the DTD core plug-in, whose preference node holds the DTD file encodings.
package org.eclipse.wst.dtd.core.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class DTDCorePlugin extends Plugin {

	private static DTDCorePlugin instance;

	public DTDCorePlugin() {
		instance = this;
	}

	public static DTDCorePlugin getInstance() {
		return instance;
	}

	public static DTDCorePlugin getDefault() {
		return instance;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		instance = null;
	}
}
