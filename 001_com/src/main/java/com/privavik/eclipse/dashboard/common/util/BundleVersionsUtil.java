/*
 * Tells whether the running core bundle's version differs from the last one recorded, and records
 * the current one. The version is kept under one key in two places: the configuration-scope node
 * of the dashboard plugin and a caller-supplied preference store. isNewCoreVersion compares
 * against one of them, and updateCoreVersion writes both. Once updateCoreVersion has run, later
 * checks return false until the installed bundle version changes.
 */
package com.privavik.eclipse.dashboard.common.util;

import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility class for getting version of required bundles.
 *
 */
public class BundleVersionsUtil {

    private static final String PRIVAVIK_CORE_BUNDLE_ID = "com.privavik.eclipse.core";
    /**
     * The same key is used in the configuration node and in the preference store.
     */
    private static final String CORE_BUNDLE_VERSION_PROP_ID = "Core-Bundle-Version";

    /**
     * Checks whether version of 'PRIVAVIK_CORE_BUNDLE_ID' bundle stored in
     * preference store and the version of currently running bundle is different.
     * If different, then returns true, else return false.
     */
    public static boolean isNewCoreVersion(IPreferenceStore preferenceStore) {
    	return isNewCoreVersion(preferenceStore, false);
    }
    
    /**
     * With useConfigScope, a value in the configuration scope decides the result; if that value is
     * empty, the check falls back to the preference store. For example, if the configuration holds
     * version A and A is running, the result is false even when the store is empty.
     */
    public static boolean isNewCoreVersion(IPreferenceStore preferenceStore, boolean useConfigScope) {
        Bundle bundle = Platform.getBundle(PRIVAVIK_CORE_BUNDLE_ID);
        String currentVersion = bundle.getVersion().toString();
        
        if (useConfigScope) {
			IEclipsePreferences dscPreferences = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.dashboard.common");
        	String prevVersion = dscPreferences.get(CORE_BUNDLE_VERSION_PROP_ID, "");
            if (!prevVersion.isEmpty()) {
		        return !currentVersion.equals(prevVersion);
            }
        }
        
        // A key that was never stored reads as an empty string, so the first check on a fresh
        // store returns true.
        String prevVersion = preferenceStore.getString(CORE_BUNDLE_VERSION_PROP_ID);
        return !currentVersion.equals(prevVersion);
    }
    
    /**
     * Reads the version from the same bundle lookup that the other methods use.
     */
    public static String getCoreVersion() {
        Bundle bundle = Platform.getBundle(PRIVAVIK_CORE_BUNDLE_ID);
        return bundle.getVersion().toString();
    }
    
    public static void updateCoreVersion(IPreferenceStore preferenceStore) {
        Bundle bundle = Platform.getBundle(PRIVAVIK_CORE_BUNDLE_ID);
        String currentVersion = bundle.getVersion().toString();
        
        // The configuration scope belongs to the installation, so the recorded value is seen by
        // every workspace that uses it.
        IEclipsePreferences dscPreferences = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.dashboard.common");
        dscPreferences.put(CORE_BUNDLE_VERSION_PROP_ID, currentVersion);
        try {
            // Writes the node to disk; a failure is logged and the preference store is still
            // updated.
            dscPreferences.flush();
        } catch (BackingStoreException e) {
            DashboardCommonPlugin.getDefault().log(e);
        }
        
        preferenceStore.putValue(CORE_BUNDLE_VERSION_PROP_ID, currentVersion);
        // Only persistent stores are saved; any other store keeps the value in memory only.
        if (preferenceStore instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore)preferenceStore).save();
            } catch (IOException e) {
                DashboardCommonPlugin.getDefault().log(e);
            }
        }
    }
    
}
