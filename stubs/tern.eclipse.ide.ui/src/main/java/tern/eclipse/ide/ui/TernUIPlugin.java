// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the plug-in's activator and the
// descriptor manager that gives each Tern module its icon.
package tern.eclipse.ide.ui;

import org.osgi.framework.BundleContext;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TernUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "tern.eclipse.ide.ui"; //$NON-NLS-1$

	private static TernUIPlugin plugin;
	private static final TernDescriptorManager DESCRIPTORS = new TernDescriptorManager();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static TernUIPlugin getDefault() {
		return plugin;
	}

	public static TernDescriptorManager getTernDescriptorManager() {
		return DESCRIPTORS;
	}

	/** The shell of the active workbench window, or null when there is none. */
	public static org.eclipse.swt.widgets.Shell getActiveWorkbenchShell() {
		org.eclipse.ui.IWorkbenchWindow window = org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}
}
