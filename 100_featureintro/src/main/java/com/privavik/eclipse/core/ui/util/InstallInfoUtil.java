package com.privavik.eclipse.core.ui.util;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Tells whether this installation runs for the first time. The first check records the time of
 * the first run in the configuration area; an install is new for the whole session in which that
 * record was made.
 */
public class InstallInfoUtil {

    private static final String NODE = "com.privavik.eclipse.core.ui"; //$NON-NLS-1$
    private static final String FIRST_RUN = "install.first.run"; //$NON-NLS-1$

    private static Boolean newInstall;

    public static synchronized boolean isConsideredNewInstall() {
	if (newInstall == null) {
	    Preferences node = ConfigurationScope.INSTANCE.getNode(NODE);
	    newInstall = node.getLong(FIRST_RUN, 0) == 0;
	    if (newInstall) {
		node.putLong(FIRST_RUN, System.currentTimeMillis());
		try {
		    node.flush();
		} catch (BackingStoreException e) {
		    // not recorded: the next session counts as new again
		}
	    }
	}
	return newInstall;
    }
}
