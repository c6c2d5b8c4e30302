/*
 * Bundle activator for the server UI plug-in. start publishes the shared instance and schedules a
 * background system job that initializes the Node.js project servers UI manager. It also registers
 * the plug-in as an OSGi event handler for the e4 topic fired when windows are added to a
 * perspective, and each such event is forwarded to the preview browser manager. Icon paths double
 * as image registry keys. log mirrors each message into the engine debug log whenever that log is
 * enabled.
 */
package com.privavik.eclipse.code.server.ui;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.server.ui.server.internal.NodejsProjectServersUIManagerImpl;
import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.server.ui.editor.preview.PreviewBrowserManager;

import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class CodeServerUI extends AbstractPrivavikUIPlugin implements
		EventHandler {
	public static final String PLUGIN_ID = "com.privavik.eclipse.code.server.ui"; //$NON-NLS-1$

	public static final String IMG_NODEJS_WIZ = "icons/nodejs-wiz.png";

	public static final String IMG_SERVER_OVR = "icons/server-ovr.png";
	public static final String IMG_NODEJS_PROJECT_SERVERS = "icons/nodejs-server.png";
	public static final String IMG_NODEJS_PROJECT_SERVER = "icons/project-server.png";

	public static final String IMG_DEBUG_CONFIG = "icons/debug_config.png";
	public static final String IMG_RUN_CONFIG = "icons/run_config.png";
	public static final String IMG_CHROME = "icons/chrome.png";
	public static final String IMG_CHROME_RUN = "icons/chrome-run.png";
	public static final String IMG_CHROME_DEBUG = "icons/chrome-debug.png";
	public static final String IMG_BUILD_OK = "icons/build_ok.png";
	public static final String IMG_BUILDING = "icons/building.png";
	
	public static final String OVR_STARTED_DEBUG = "icons/server_started_debug_ovr.png";
	public static final String OVR_STARTED = "icons/server_started_ovr.png";
	
	
	/**
	 * Shared instance, set in start and cleared in stop; getDefault returns null outside that
	 * window.
	 */
	private static CodeServerUI plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// A system job is hidden from the progress UI; calling the manager's getInstance here
		// moves its initialization off the thread that runs start.
		new Job("Init plugin") {
			{
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				NodejsProjectServersUIManagerImpl.getInstance();
				return Status.OK_STATUS;
			}
		}.schedule();
		

		// Putting the topic array under EVENT_TOPIC makes the Event Admin service deliver only
		// window-add events to handleEvent.
		String[] topics = new String[] { "org/eclipse/e4/ui/model/advanced/Perspective/windows/ADD" };
		Hashtable ht = new Hashtable();
		ht.put(EventConstants.EVENT_TOPIC, topics);
		context.registerService(EventHandler.class.getName(), this, ht);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static CodeServerUI getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Each icon path is registered as its own key, so callers look images up with the same
		// constants.
		addImagesToRegistry(reg, new String[] {
				IMG_NODEJS_WIZ,
				IMG_SERVER_OVR,
				IMG_NODEJS_PROJECT_SERVER,
				IMG_NODEJS_PROJECT_SERVERS,
				IMG_DEBUG_CONFIG,
				IMG_RUN_CONFIG,
				IMG_CHROME,
				IMG_CHROME_RUN,
				IMG_CHROME_DEBUG,
				IMG_BUILD_OK,
				IMG_BUILDING,
				OVR_STARTED_DEBUG,
				OVR_STARTED
		});
	}
	
	@Override
	public void log(String msg, Throwable ex, int severity) {
		super.log(msg, ex, severity);
		// The base log always runs first; the debug log then also gets the message and, when an
		// exception is given, its stack trace.
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null) {
				ex.printStackTrace(CodeCore.getEngineDebugLog());
			}
		}
	}

	/**
	 * Called for each subscribed window-add event; the event's contents are not read.
	 */
	public void handleEvent(Event event) {
		PreviewBrowserManager.INSTANCE.windowsChanged();
	}
}
