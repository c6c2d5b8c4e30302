/*
 * Supplies the dashboard plugin's default preference values to its JFace preference store.
 */
package com.privavik.eclipse.webclipse.dashboard;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/** Set the default preference for the dashboard */
public class PreferencesInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore preferenceStore = WebclipseDashboardPlugin.getDefault().getPreferenceStore();
        // setDefault only sets the fallback, so a value the user has stored still wins; unless
        // changed, the startup key reads true.
        preferenceStore.setDefault("com.privavik.eclipse.webclipse.dashboard.uidashboard.startup", true);
    }
}
