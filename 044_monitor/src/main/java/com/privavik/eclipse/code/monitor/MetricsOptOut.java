/*
 * Reads and writes the metrics opt-out flag in the instance-scope preferences of the monitor
 * bundle; the flag reads as false until it is set.
 */
package com.privavik.eclipse.code.monitor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

public class MetricsOptOut {

	private static final String PREF_OPTOUT_METRICS = "codemix.metrics.optout";

	public static boolean isOptOut() {
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor").getBoolean(PREF_OPTOUT_METRICS, false);
	}

	public static void setOptOut(boolean optout) {
		IEclipsePreferences store = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor");
		store.putBoolean(PREF_OPTOUT_METRICS, optout);
		try {
			// Flushing writes the change to the backing store now; a failure is only logged, so
			// callers are not told the value may not persist.
			store.flush();
		} catch (BackingStoreException e) {
			// Record the failure so the lost preference does not go unnoticed
			Platform.getLog(FrameworkUtil.getBundle(MetricsOptOut.class)).log(new Status(IStatus.ERROR,
					"com.privavik.eclipse.code.monitor", "Could not save the metrics opt-out preference", e));
		}
	}
}
