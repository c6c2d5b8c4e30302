/*
 * Wraps an Eclipse theme ID and caches one instance per ID in a static map, marking IDs with the
 * dark-theme prefix as enhanced. Darkness is checked against the current workbench theme on each
 * call, so only enhanced themes can report dark.
 */
package com.privavik.eclipse.theming.core;

import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;

import java.util.HashMap;
import java.util.Map;

public class DevTheme {
	
	private String themeID;
	private boolean isEnhaced;
	
	/**
	 * HashMap accepts a null key, so fromThemeID(null) caches a single non-enhanced instance.
	 */
	private static Map<String, DevTheme> themes = new HashMap<String, DevTheme>();
	
	private DevTheme(String themeID) {
		this.themeID = themeID;
		isEnhaced = themeID != null && themeID.startsWith("com.privavik.eclipse.themes.dark"); //$NON-NLS-1$
	}
	
	public static DevTheme fromThemeID(String themeID) {
		DevTheme devTheme = themes.get(themeID);
		if (devTheme != null) {
			return devTheme;
		}
		
		devTheme = new DevTheme(themeID);
		themes.put(themeID, devTheme);
		
		return devTheme;
	}

	public String getThemeID() {
		return themeID;
	}

	public boolean isEnhanced() {
		return isEnhaced;
	}

	public boolean isDark() {
		// also return false if non-enhanced
		if (!isEnhaced || !WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().isDark()) {
			return false;
		}
		
		return true;
	}
	
}
