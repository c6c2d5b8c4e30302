/*
 * Bundle activator that registers the instrumentation weaving hook on start and unregisters it on
 * stop. It keeps the activator and the bundle context in static fields. The static log overloads
 * all end in one that builds a Status with this plug-in's ID and writes it to the runtime log.
 */
package com.privavik.eclipse.patches;

import com.privavik.eclipse.patches.internal.InstrumentationWeaver;

import java.text.MessageFormat;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.weaving.WeavingHook;

public class PatchesPlugin implements BundleActivator {
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;
	
	public static final String PLUGIN_ID = "com.privavik.eclipse.patches";
	
	private static PatchesPlugin plugin;
	private static BundleContext context;
	private ServiceRegistration<?> hookRegistration;
	
	@Override
	public void start(BundleContext context) throws Exception {
		PatchesPlugin.context = context;
		plugin = this;
		
		// From here on, the framework consults the weaver for classes defined later.
		hookRegistration = context.registerService(WeavingHook.class.getName(), new InstrumentationWeaver(), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		hookRegistration.unregister();
		plugin = null;
		PatchesPlugin.context = null;
	}

	/**
	 * Falls back to the framework's context for this bundle when start has not run or stop cleared
	 * it.
	 */
	public static BundleContext getContext() {
		if(context == null) {
			context = FrameworkUtil.getBundle(PatchesPlugin.class).getBundleContext();
		}
		return context;
	}
	
	public static PatchesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the first bundle with the symbolic name whose state is ACTIVE, RESOLVED or STARTING;
	 * installed, stopping or uninstalled ones are skipped, and null means none matched.
	 */
	public Bundle getBundle(String symbolicName) {
		for(Bundle next : context.getBundles()) {
			if(next.getSymbolicName().equals(symbolicName)) {
				if(isViable(next.getState())) {
					return next;
				}
			}
		}
		return null;
	}
	
	private boolean isViable(int code) {
		return code == Bundle.ACTIVE || code == Bundle.RESOLVED || code == Bundle.STARTING;
	}
	
	public static void log(String msg) {
		// The cast picks the Throwable overload over the String varargs one.
		log(msg, (Throwable)null);
	}

	public static void log(String msg, String ...params) {
		log(MessageFormat.format(msg, params), (Throwable)null);
	}

	public static void log(String msg, int theIStatusSeverity) {
		log(msg, (Throwable)null, theIStatusSeverity);
	}

	public static void log(CoreException ex) {
		log(
			new MultiStatus(PLUGIN_ID,
					IStatus.OK, new IStatus[]{ex.getStatus()}, ex.getMessage(),
					ex));
	}

	public static void log(Throwable ex) {
		log(ex.getMessage(), ex);
	}

	public static void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}

	public static void log(String msg, Throwable t, String ...params) {
		log(MessageFormat.format(msg, params), t, DEFAULT_LOG_SEVERITY);
	}
	
	public static void log(String msg, Throwable ex, int theIStatusSeverity) {
		int severity = theIStatusSeverity;
		// Severities outside OK through CANCEL fall back to ERROR, e.g. 16 or -1 is logged as
		// ERROR.
		if(severity < IStatus.OK || severity > IStatus.CANCEL) {
			severity = DEFAULT_LOG_SEVERITY;
		}
		log(
			new Status(
				severity, 
				PLUGIN_ID, 
				0,
				msg == null ? "<null>" : msg, 
				ex));
	}

	public static void log(IStatus theStatus) {
		RuntimeLog.log(theStatus);
	}

}
