package com.privavik.eclipse.webdesigner3.preferences;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class WebDesignerPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Defaults go into the plugin store that WebDesignerPreferencePage edits. The preview keys
		// get no default here, so as booleans they read false until the user sets them.
		IPreferenceStore store = WebDesigner3Plugin.getDefault().getPreferenceStore();
		
		// default for manually resyncing changes
		store.setDefault(WebDesignerPreferences.RESYNC_MANUALLY, false);

		// default for warning message about changes in the HEAD
		store.setDefault(WebDesignerPreferences.HEAD_CHANGE_MSG_KEY, "prompt");
		
		// The prompt-style string value is the one edited by an AlwaysNeverFieldEditor on the
		// preference page.
		store.setDefault(WebDesignerPreferences.SHOW_DESIGN_UNAVAILABLE_WARNING, "prompt");
	}
}
