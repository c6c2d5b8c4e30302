/*
 * Plug-in activator that, on start, schedules a hidden background job to show the dashboard once
 * the workbench UI is ready. Until the workbench is running, the job reschedules itself. On the UI
 * thread it re-posts its runnable every RETRY_TIMEOUT until a window and an active page exist.
 * Then, unless the shown preference is set, it activates an open dashboard editor or opens a new
 * one through ShowDashboardAction. It also keeps the static shared instance and passes
 * core-version checks to BundleVersionsUtil with its preference store.
 */
package com.privavik.eclipse.webclipse.dashboard;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.dashboard.common.util.BundleVersionsUtil;
import com.privavik.eclipse.webclipse.dashboard.ui.actions.ShowDashboardAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WebclipseDashboardPlugin extends AbstractPrivavikUIPlugin {
	/**
	 * Delay in milliseconds passed to Display.timerExec between readiness checks on the UI thread.
	 */
	private static final int RETRY_TIMEOUT = 500;

	// The plug-in ID
	public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.dashboard";

	/**
	 * Preference key read at startup; when it is true in the instance scope, the job opens and
	 * activates nothing.
	 */
	public static final String PREF_DASHBOARD_SHOWN = "com.privavik.eclipse.webclipse.dashboard.shown";

	/**
	 * Lock held while the preference is checked and the dashboard opened, so that block never runs
	 * at the same time as other code locking this object.
	 */
	private Object showSync = new Object();
	
	// The shared instance
	private static WebclipseDashboardPlugin plugin;

	/**
	 * The constructor
	 */
	public WebclipseDashboardPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Set before the job is scheduled, so getDefault already returns this instance when the
		// job or other callers use it.
		plugin = this;
		Job job = new Job("Show Webclipse Dashboard") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (PlatformUI.isWorkbenchRunning()){
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
						@Override
						public void run() {
							if (PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
								// No window yet: re-post this same runnable after RETRY_TIMEOUT
								// and return, so the check repeats on the UI thread until a window
								// exists.
								Display.getDefault().timerExec(RETRY_TIMEOUT, this);
								return;
							}
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window == null) {
								Display.getDefault().timerExec(RETRY_TIMEOUT, this);
								return;
							}
							// the active page is not ready yet while this throws
							try {
								((WorkbenchPage) window
										.getActivePage()).getDirtyParts();
							} catch (NullPointerException e) {
								Display.getDefault().timerExec(RETRY_TIMEOUT, this);
								return;
							}

							synchronized (showSync) {
								IEclipsePreferences prefsNode = InstanceScope.INSTANCE.getNode(WebclipseDashboardPlugin.PLUGIN_ID);
								// The dashboard opens only while the preference is false or
								// absent, since absent defaults to false.
								if (!prefsNode.getBoolean(PREF_DASHBOARD_SHOWN, false)) {
									IEditorReference[] references = window.getActivePage().getEditorReferences();
									for (IEditorReference ref: references) {
										// A dashboard editor from this factory is already open:
										// restore it, activate it and stop, instead of opening a
										// second one.
										if ("com.privavik.eclipse.webclipse.dashboard.elementFactory".equals(ref.getFactoryId())) {
											IEditorPart editor = ref.getEditor(true);
											editor.getEditorSite().getPage().activate(editor);
											return;
										}
									}
									
									// No dashboard editor was found, so the action is initialized
									// with the active window and run with no action argument to
									// open one.
									ShowDashboardAction showDashboard = new ShowDashboardAction();
									showDashboard.init(window);
									showDashboard.run(null);
								}
								
							}
						}
						
					});
				} else {
					// Workbench not running yet: run this job again after 50 ms and report OK, so
					// polling continues until the UI exists.
					schedule(50);
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as system work that the user did not start, which keeps it out of the
		// progress UI.
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	public boolean isNewCoreVersion(){
		return BundleVersionsUtil.isNewCoreVersion(getPreferenceStore(), true);
	}
	
	public void updateCoreVersion(){
		BundleVersionsUtil.updateCoreVersion(getPreferenceStore());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static WebclipseDashboardPlugin getDefault() {
		return plugin;
	}
}
