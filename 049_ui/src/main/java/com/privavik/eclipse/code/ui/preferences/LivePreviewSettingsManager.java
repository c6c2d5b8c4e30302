/*
 * Singleton that owns the include and exclude pattern settings and a filter built from them, and
 * answers whether a file or URI should get the live preview panel. On class load it fills the
 * default pattern sets, then creates the instance, which reads the current sets from the plugin's
 * instance-scope preferences and builds the first filter. applySettings stores new sets as deltas,
 * flushes the preferences if any delta changed, and replaces the filter.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The LivePreviewSettingsManager manages and offers filtering services based on
 * include and exclude patterns set by the user in the preferences
 */
public class LivePreviewSettingsManager {

	/**
	 * Base keys; each setting adds its own suffixes to form the stored preference keys.
	 */
	private static final String BASEPREF_EXCLUDE = "live.preview.exclude";
	private static final String BASEPREF_INCLUDE = "live.preview.include";

	private static Set<String> includeDefault;
	private static Set<String> excludeDefault;

	private LivePreviewSetting excludeSettings;
	private LivePreviewSetting includeSettings;

	private static LivePreviewSettingsManager instance;

	private IEclipsePreferences preferences;

	private LivePreviewFilter livePreviewFilter;

	static {
		includeDefault = new HashSet<>();
		// add some default file patterns
		includeDefault.add("**/*.htm");
		includeDefault.add("**/*.html");
		includeDefault.add("**/*.vue");
		includeDefault.add("**/*.js");
		includeDefault.add("**/*.jsx");
		includeDefault.add("**/*.ts");
		includeDefault.add("**/*.tsx");
		includeDefault.add("**/*.php");
		includeDefault.add("**/*.py");
		includeDefault.add("**/*.md");
		includeDefault.add("**/*.css");
		includeDefault.add("**/*.sass");
		excludeDefault = new HashSet<>();
		// add some default file patterns
		excludeDefault.add("**/Gruntfile.js");
		excludeDefault.add("**/.eslintrc.js");
		excludeDefault.add("**/karma.conf.js");
		excludeDefault.add("**/webpack.config.js");
		excludeDefault.add("**/gulpfile.js");
		excludeDefault.add("**/nightwatch.conf.js");
		excludeDefault.add("**/vue.config.js");
		excludeDefault.add("**/jest.config.js");
		// Created last so the constructor receives the default sets already filled; built earlier
		// it would pass null defaults.
		instance = new LivePreviewSettingsManager();
	}

	private LivePreviewSettingsManager() {
		preferences = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		includeSettings = new LivePreviewSetting(BASEPREF_INCLUDE, includeDefault,
				preferences);
		excludeSettings = new LivePreviewSetting(BASEPREF_EXCLUDE, excludeDefault,
				preferences);
		// The getCurret calls here also load each setting's stored deltas, which the apply methods
		// later compare against.
		livePreviewFilter = new LivePreviewFilter(includeSettings.getCurret(), excludeSettings.getCurret());
	}

	public static LivePreviewSettingsManager getInstance() {
		return instance;
	}

	public Set<String> getCurrentInclude() {
		return includeSettings.getCurret();
	}

	public Set<String> getCurrentExclude() {
		return excludeSettings.getCurret();
	}

	public void applySettings(Set<String> newIncludes, Set<String> newExcludes) {
		boolean flushPrefs = false;
		// Each call comes before the || so it always runs; with the flag first, a true result
		// would skip saving the remaining deltas.
		flushPrefs = includeSettings.applyAdditions(newIncludes);
		flushPrefs = includeSettings.applyRemovals(newIncludes) || flushPrefs;
		flushPrefs = excludeSettings.applyAdditions(newExcludes) || flushPrefs;
		flushPrefs = excludeSettings.applyRemovals(newExcludes) || flushPrefs;
		// Only one flush for all four updates, and none if nothing changed.
		if (flushPrefs) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				// failure to persist the preferences is ignored
			}
		}
		// rebuild the filter from the new patterns
		livePreviewFilter = new LivePreviewFilter(newIncludes, newExcludes);
	}

	public boolean shouldShowLivePreviewPanel(IFile file) {
		return !livePreviewFilter.isExcludedFromLivePreview(file);
	}

	/**
	 * For URIs only glob patterns are matched, against the path converted from the URI.
	 */
	public boolean shouldShowLivePreviewPanel(URI uri) {
		return !livePreviewFilter.isExcludedFromLivePreview(uri);
	}

	public Set<String> getIncludeDefault() {
		return includeDefault;
	}

	public Set<String> getExcludeDefault() {
		return excludeDefault;
	}

}
