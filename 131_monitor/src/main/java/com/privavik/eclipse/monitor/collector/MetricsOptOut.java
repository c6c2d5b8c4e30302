package com.privavik.eclipse.monitor.collector;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility class for setting the opt-out preference in a uniform way within the
 * metrics repository.
 */
public class MetricsOptOut {

	private static final String PREF_OPTOUT_METRICS = "metrics.optout";

	/**
	 * Outside MyEclipse products metrics are always opted out, regardless of
	 * what is set in the preferences.
	 */
	private static boolean forceOptOut;

	static {
		// This is evaluated once, at class load, so later calls always use that answer.
		forceOptOut = PrivavikProduct.getCurrentProduct() != PrivavikProduct.MYECLIPSE;
	}

	/**
	 * @return true if client cannot perform metrics gathering
	 */
	public static boolean isOptOut() {
		if (forceOptOut)
			return true;
		// The default is false, so users are opted in until the preference is set.
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.monitor").
				getBoolean(PREF_OPTOUT_METRICS, false);
	}
	
	public static void setOptOut(boolean set) {
		// Under a forced opt-out the stored preference is never written.
		if(forceOptOut)
			return;
		
		IEclipsePreferences n = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.monitor");
		n.putBoolean(PREF_OPTOUT_METRICS, set);
		try {
			// A failed flush is logged. The new value still applies in memory.
			n.flush();
		} catch (BackingStoreException e) {
			MonitorPlugin.getDefault().log("Could not save the metrics opt-out preference", e);
		}
	}
}
