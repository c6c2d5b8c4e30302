/*
 * Holds the OSGi bundle activator for the Angular core bundle. Start records the shared instance
 * and schedules a hidden background job that calls ServerBridgesManager.getInstance(), so that
 * work runs off the starting thread. Stop clears the instance and drops this install's port from
 * the CLI locations file through NGCLIIntegrationService, then hands off to the superclass.
 * Callers also get a lazily built editor language endpoint, plus helpers for reaching bundle
 * entries and the workbench.
 */
package com.privavik.eclipse.modernweb.angular2.core;

import com.privavik.eclipse.core.AbstractPrivavikPlugin;
import com.privavik.eclipse.modernweb.angular2.core.cli.NGCLIIntegrationService;
import com.privavik.eclipse.modernweb.angular2.core.language.Angular2LanguageEndpoint;
import com.privavik.eclipse.modernweb.angular2.core.server.ServerBridgesManager;
import com.privavik.eclipse.typescript.services.BridgeType;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class Angular2CorePlugin extends AbstractPrivavikPlugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.privavik.eclipse.modernweb.angular2.core"; //$NON-NLS-1$

	// The shared instance
	private static Angular2CorePlugin plugin;

	/**
	 * Created on the first call to getAngular2LanguageEditorEndpoint and kept from then on; that
	 * method is synchronized, so concurrent first callers share one instance.
	 */
	private static Angular2LanguageEndpoint endpoint;

	/**
	 * The constructor
	 */
	public Angular2CorePlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Set after super.start, so getDefault returns non-null only once the bundle has started;
		// the logging paths in the cli package call getDefault directly.
		plugin = this;

		new Job("Initialize") { //$NON-NLS-1$
			{
				// A system job does not appear in the progress UI.
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ServerBridgesManager.getInstance();
		        return Status.OK_STATUS;
			}
		}.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// Strips the port from this install and workspace entry of the shared locations file
		// before the superclass shuts the bundle down.
		NGCLIIntegrationService.getInstance().removePortForCLIIntegration();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Angular2CorePlugin getDefault() {
		return plugin;
	}
	
	public static synchronized Angular2LanguageEndpoint getAngular2LanguageEditorEndpoint() {
		if (endpoint == null) {
			endpoint = new Angular2LanguageEndpoint(BridgeType.EDITOR);
		}
		return endpoint;
	}
	
	public URL getFile(String path) {
        // Per the OSGi Bundle.getEntry contract, returns null when the bundle has no entry at that
        // path.
        return getBundle().getEntry(path);
    }
	
	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	};

}
