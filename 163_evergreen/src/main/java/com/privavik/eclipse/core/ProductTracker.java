package com.privavik.eclipse.core;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Counts product events of the installation (1: the IDE started), one counter an event kind in the
 * configuration-scope preferences, so that usage reports can read them. Nothing is sent anywhere.
 */
public class ProductTracker {

	private static final String NODE = "com.privavik.eclipse.core"; //$NON-NLS-1$
	private static final String COUNT_PREFIX = "product.tracker.count."; //$NON-NLS-1$

	public static synchronized void track(int event) {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(NODE);
		prefs.putLong(COUNT_PREFIX + event, prefs.getLong(COUNT_PREFIX + event, 0) + 1);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// the count stays in memory for this session
		}
	}
}
