/*
 * Bundle activator for the Angular tooling. start stores the bundle context and the singleton,
 * then returns at once and leaves the server bridges and the CLI integration to a hidden
 * background job. Integration failures there are only logged, so the job always reports OK. stop
 * clears the context and removes the port that was set up for CLI integration, and log also copies
 * messages to the engine debug log when that is enabled.
 */
package com.privavik.eclipse.code.angular;

import com.privavik.eclipse.code.angular.cli.NGCLIIntegrationService;
import com.privavik.eclipse.code.angular.server.ServerBridgesManager;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class AngularCorePlugin extends AbstractPrivavikPlugin {

	public static final String		PLUGIN_ID	= "com.privavik.eclipse.code.angular";

	private static BundleContext	context;
	static BundleContext getContext() {
		return context;
	}

	private static AngularCorePlugin	plugin;

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		plugin = this;

		// The instance initializer marks the job as a system job, so it stays out of the progress
		// views.
		Job init = new Job("Initialize") {
			{
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The returned instance is discarded. The call is made only for whatever setup
				// getInstance itself performs.
				ServerBridgesManager.getInstance();

				try {
					NGCLIIntegrationService.getInstance().prepareForCLIIntegration();
				} catch (IOException | LocalServerCoreException e) {
					// The failure is logged rather than rethrown, so a broken CLI integration
					// never stops the plugin from starting.
					log("Unable to register Angular tooling for angular-ide NPM module integration", e);

				}

				return Status.OK_STATUS;
			}
		};
		init.schedule();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		// This runs after context is cleared and relies on NGCLIIntegrationService being reachable
		// even if the start job never finished.
		NGCLIIntegrationService.getInstance().removePortForCLIIntegration();

	}

	static public AngularCorePlugin getDefault() {
		return plugin;
	}

	public URL getFile(String filePath) {
		return getBundle().getEntry(filePath);
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
	
	@Override
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		super.log(msg, ex, theIStatusSeverity);
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null) {
				ex.printStackTrace(CodeCore.getEngineDebugLog());
			} 
		} 

	}
	
	

}
