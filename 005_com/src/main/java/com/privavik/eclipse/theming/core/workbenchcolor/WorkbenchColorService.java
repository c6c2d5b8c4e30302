/*
 * Holds the selected workbench theme and keeps it in sync with the com.privavik.eclipse.theming.ui
 * preference node. Two lazily created singletons exist, one over instance scope and one over
 * configuration scope. setCurrentWorkbenchTheme writes changed values and flushes them, while
 * preferenceChange, registered on the same node, copies external edits back into the current theme
 * and the custom instances.
 */
package com.privavik.eclipse.theming.core.workbenchcolor;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class WorkbenchColorService implements IEclipsePreferences.IPreferenceChangeListener {
	
	IWorkbenchColor currentWorkbenchColor;
	Map<Integer, IWorkbenchColor> themes;
	
	static WorkbenchColorService instance;
	static WorkbenchColorService configurationScopeInstance;
	
	IEclipsePreferences themingPrefs;
	
	/**
	 * Last values seen in change events; null until each key has changed once.
	 */
	private Integer customHue, customSat;
	private Double customLum;
	
	private static final String DARK_CUSTOM = "Dark Custom";
	private static final String LIGHT_CUSTOM = "Light Custom";
	
	private static final String WORKBENCH_THEME_PREFERENCE_KEY = "workbench.theme";
	private static final String HUE_PREFERENCE_KEY = "workbench.theme.custom.hue";
	private static final String SAT_PREFERENCE_KEY = "workbench.theme.custom.sat";
	private static final String LUM_PREFERENCE_KEY = "workbench.theme.custom.lum";
	
	
	private WorkbenchColorService(boolean useConfigurationScope) {
		if (useConfigurationScope) {
			themingPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		} else {
			themingPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		}
		// Because the listener is on the same node, this service also receives events for its own
		// writes.
		themingPrefs.addPreferenceChangeListener(this);
		
		// TreeMap keeps the themes in id order: 0 to 7, then 11 to 16.
		themes = new TreeMap<>();
		
		for (IWorkbenchColor each : StandardWorkbenchColor.values()) {
			themes.put(each.getId(), each);
		}
		
		themes.put(7, new CustomWorkbenchColor(0, 0, 0, true, DARK_CUSTOM));
		themes.put(16, new CustomWorkbenchColor(0, 0, 0, false, LIGHT_CUSTOM));
		
		// An unknown stored name makes fromThemeName return null, handled just below.
		String themeName = themingPrefs.get(WORKBENCH_THEME_PREFERENCE_KEY, StandardWorkbenchColor.DARK_GRAY.getName());
		this.currentWorkbenchColor = fromThemeName(themeName);
		if (this.currentWorkbenchColor == null) {
			this.currentWorkbenchColor = StandardWorkbenchColor.DARK_GRAY;
		}
		// Custom entries start with zeroes, so the stored values are copied in; the dark flag
		// comes from which custom name was stored.
		if (isCustom(currentWorkbenchColor)) {
			((CustomWorkbenchColor)currentWorkbenchColor).setHue(themingPrefs.getInt(HUE_PREFERENCE_KEY, 0));
			((CustomWorkbenchColor)currentWorkbenchColor).setSat(themingPrefs.getInt(SAT_PREFERENCE_KEY, 0));
			((CustomWorkbenchColor)currentWorkbenchColor).setLum(themingPrefs.getDouble(LUM_PREFERENCE_KEY, 0));
			((CustomWorkbenchColor)currentWorkbenchColor).setDark(themeName.equals(DARK_CUSTOM));
		}
	}
	
	public static synchronized WorkbenchColorService getInstance() {
		if (instance == null) {
			instance = new WorkbenchColorService(false);
		}
		return instance;
	}
	
	public static synchronized WorkbenchColorService getConfigurationScopeInstance() {
		if (configurationScopeInstance == null) {
			configurationScopeInstance = new WorkbenchColorService(true);
		}
		return configurationScopeInstance;
	}
	
	/**
	 * Linear scan by display name; no match, including a null name, returns null.
	 */
	public IWorkbenchColor fromThemeName(String themeName) {
		for (IWorkbenchColor each : themes.values()) {
			if (each.getName().equals(themeName)) {
				return each;
			}
		}
		return null;
	}
	
	/**
	 * Sets the theme in memory first, then writes only the values that differ from what is stored,
	 * unless forceSave is set. The -1 defaults make an absent key count as changed, for example
	 * hue 0 versus a missing key compares 0 != -1. Returns whether anything was written; a flush
	 * failure is logged, not thrown.
	 */
	public boolean setCurrentWorkbenchTheme(IWorkbenchColor wbColor, boolean forceSave) {
		this.currentWorkbenchColor = wbColor;
		boolean themeChanged = false;
		if (isCustom(this.currentWorkbenchColor)) {
			if (forceSave || this.currentWorkbenchColor.getHue() != themingPrefs.getInt(HUE_PREFERENCE_KEY, -1)) {
				themingPrefs.putInt(HUE_PREFERENCE_KEY, this.currentWorkbenchColor.getHue());
				themeChanged = true;
			}
			if (forceSave || this.currentWorkbenchColor.getSat() != themingPrefs.getInt(SAT_PREFERENCE_KEY, -1)) {
				themingPrefs.putInt(SAT_PREFERENCE_KEY, this.currentWorkbenchColor.getSat());
				themeChanged = true;
			}

			if (forceSave || this.currentWorkbenchColor.getLum() != themingPrefs.getDouble(LUM_PREFERENCE_KEY, -1)) {
				themingPrefs.putDouble(LUM_PREFERENCE_KEY, this.currentWorkbenchColor.getLum());
				themeChanged = true;
			}
		}
		String name = wbColor.getName();
		// The empty default makes an absent key differ from any non-empty name.
		if (forceSave || !name.equals(themingPrefs.get(WORKBENCH_THEME_PREFERENCE_KEY, ""))) {
			themingPrefs.put(WORKBENCH_THEME_PREFERENCE_KEY, name);
			themeChanged = true;
		}
		
		try {
			themingPrefs.flush();
		} catch (BackingStoreException e) {
			ThemingCorePlugin.getDefault().log(e);
		}
		return themeChanged;
	}
	
	/**
	 * Detection relies only on the name suffix, and the casts elsewhere depend on it.
	 */
	public boolean isCustom(IWorkbenchColor wbColor) {
		return wbColor.getName().endsWith("Custom");
	}
	
	/**
	 * Returns the live map, so changes made by callers affect lookups.
	 */
	public Map<Integer, IWorkbenchColor> getThemes() {
		return this.themes;
	}
	
	public IWorkbenchColor getCurrentWorkbenchTheme() {
		return this.currentWorkbenchColor;
	}

	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		String key = event.getKey();
		if (WORKBENCH_THEME_PREFERENCE_KEY.equals(key)) { 
			// A removed key gives a null value, which falls back to Dark Gray.
			this.currentWorkbenchColor = fromThemeName((String)event.getNewValue());
			if (this.currentWorkbenchColor == null) {
				this.currentWorkbenchColor = StandardWorkbenchColor.DARK_GRAY;
			}
			if (isCustom(this.currentWorkbenchColor)) {
				// The custom instance is filled only after all three components have arrived;
				// until then it keeps its earlier values.
				if (customHue == null || customSat == null || customLum == null) {
					return;
				}
				((CustomWorkbenchColor)this.currentWorkbenchColor).setHue(customHue);
				((CustomWorkbenchColor)this.currentWorkbenchColor).setSat(customSat);
				((CustomWorkbenchColor)this.currentWorkbenchColor).setLum(customLum);
				((CustomWorkbenchColor)this.currentWorkbenchColor).setDark(this.currentWorkbenchColor.getName().equals(DARK_CUSTOM));
			}
		} else if (HUE_PREFERENCE_KEY.equals(key)) {
			// A removed key resets the value to 0; text that is not a number throws
			// NumberFormatException.
			this.customHue = event.getNewValue() == null ? 0 : Integer.parseInt((String)event.getNewValue());
			if (isCustom(this.currentWorkbenchColor)) {
				((CustomWorkbenchColor)this.currentWorkbenchColor).setHue(customHue);
			}
		} else if (SAT_PREFERENCE_KEY.equals(key)) {
			this.customSat =  event.getNewValue() == null ? 0 : Integer.parseInt((String)event.getNewValue());
			if (isCustom(this.currentWorkbenchColor)) {
				((CustomWorkbenchColor)this.currentWorkbenchColor).setSat(customSat);
			}
		} else if (LUM_PREFERENCE_KEY.equals(key)) {
			this.customLum = event.getNewValue() == null ? 0.0 : Double.parseDouble((String)event.getNewValue());
			if (isCustom(this.currentWorkbenchColor)) {
				((CustomWorkbenchColor)this.currentWorkbenchColor).setLum(customLum);
			}
		}
	}
	
	public void copyFromConfigurationScope() {
		// Passes the configuration-scope object itself, so a custom entry is shared between the
		// two services, and forcing the save rewrites every key.
		this.setCurrentWorkbenchTheme(getConfigurationScopeInstance().getCurrentWorkbenchTheme(), true);
	}
	
	/**
	 * Returns null for ids with no entry, such as 8 to 10.
	 */
	public IWorkbenchColor getWorkbenchThemeFromId(int id) {
		return this.themes.get(id);
	}
}
