/*
 * Applies one-time default settings to the engine's workspace scope. The constructor registers a
 * list of initializers. initalize lets each one add keys to a shared set map and unset list and
 * record its flag, unless it is gated out by a missing extension or its flag is already stored in
 * the plugin's instance preferences. Everything gathered goes to the engine in a single
 * setSettings call, after which the collected flags are stored as true and flushed so later runs
 * skip those initializers.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.service.prefs.BackingStoreException;

public class WorkspaceSettingsInitializer {

	// preference used to detect that initialization was done previously
	private static final String INITIALIZED_HTML_HINT = "initializedHTMLHint";
	private static final String INITIALIZED_CODELENS = "initializedCodeLens";
	private static final String INITIALIZED_EDITOR = "initializedEditor";
	private static final String UNSET_CHECK_JS = "unsetCheckJs";
	private static final String INITIALIZED_AUTO_CLOSE_TAG = "initializedAutoCloseTag";
	private static final String INITIALIZED_INTELLISENSE = "initializedIntellisense";

	private static final String HTMLHINT_EXTENSION = "mkaufman.htmlhint";
	private static final String AUTO_CLOSE_TAG_EXTENSION = "formulahendry.auto-close-tag";

	// all preferences which was updated and should be persisted in prefs
	private Set<String> updatedValues = new HashSet<String>();

	// settings to set in the workspace scope
	private Map<String, Object> toSet = new HashMap<>();

	// settings to unset in the workspace scope
	private List<String> toUnset = new ArrayList<>();

	// installed extensions
	private Set<InstalledExtension> extensions;

	// workspace settings
	private Map<String, Object> currentSettings;

	// initializers
	private List<Initializer> initializers = new ArrayList<>();

	/**
	 * This node serves both the flag checks in Initializer and the flag writes in initalize.
	 */
	private IEclipsePreferences prefs;

	public WorkspaceSettingsInitializer(Map<String, Object> currentSettings, Set<InstalledExtension> extensions) {
		this.prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		this.currentSettings = currentSettings;
		this.extensions = extensions;

		// Only registers initializers; no settings are computed until initalize is called.
		configure();
	}

	/**
	 * Update workspace settings in engine
	 * 
	 */
	public void initalize() {

		initializers.forEach(initializer -> initializer.initializeIfNeeded());
		
		// Returning here also skips flag persistence. An initializer that recorded its flag with
		// an empty map, such as the HTMLHint one when the key already exists, therefore runs again
		// next time unless something else was queued.
		if (toSet.isEmpty() && toUnset.isEmpty()) {
			return;
		}

		// workspace scope
		SettingsScope scope = new SettingsScope();
		scope.setScope(SettingsScope.Scope.workspace);

		SettingsToChange toset = new SettingsToChange();
		toset.setSet(toSet);
		toset.setUnset(toUnset);

		EngineService.getEngine().setSettings(scope, toset);

		// Flags are written only after setSettings returns without throwing.
		if (updatedValues.size() > 0) {
			updatedValues.forEach(value -> prefs.putBoolean(value, true));

			try {
				prefs.flush();
			} catch (BackingStoreException ignore) {
			}
		}
	}

	private void configure() {

		initializers.add(new Initializer() {
			@Override
			public Map<String, Object> getToSet() {
				Map<String, Object> settings = new HashMap<>();
				settings.put("editor.quickSuggestionsDelay", 200);
				settings.put("editor.suggest.filterGraceful", false);
				return settings;
			}

			@Override
			public String getFlag() {
				return INITIALIZED_INTELLISENSE;
			}

		});

		initializers.add(new Initializer() {
			@Override
			public Map<String, Object> getToSet() {
				Map<String, Object> settings = new HashMap<>();
				settings.put("auto-close-tag.SublimeText3Mode", true);
				return settings;
			}

			@Override
			public String getFlag() {
				return INITIALIZED_AUTO_CLOSE_TAG;
			}

			@Override
			public String getExtension() {
				return AUTO_CLOSE_TAG_EXTENSION;
			}
		});

		initializers.add(new Initializer() {
			@Override
			public Map<String, Object> getToSet() {
				Map<String, Object> settings = new HashMap<>();
				settings.put("javascript.referencesCodeLens.enabled", true);
				settings.put("typescript.referencesCodeLens.enabled", true);
				settings.put("typescript.implementationsCodeLens.enabled", true); 
				return settings;
			}

			@Override
			public String getFlag() {
				return INITIALIZED_CODELENS;
			}
		});

		initializers.add(new Initializer() {

			@Override
			public Map<String, Object> getToSet() {
				Map<String, Object> settings = new HashMap<>();

				// already done, exit
				if (prefs.getBoolean(INITIALIZED_EDITOR, false)) {
					return settings;
				}

				boolean legacyInstall = false;
				try {
					IProfileRegistry registry = P2Utils.getProfileRegistry();

					// Installs whose recorded plugin version is at or below this one keep their
					// indentation detection unchanged.
					Version changeTabsSince = Version.create("2.1.0.201812031801");

					// a bit of P2 knowledge: profile zero is the installation
					// of the product, which is the oldest
					long[] timestamps = registry.listProfileTimestamps(IProfileRegistry.SELF);
					// Walks profile snapshots from the newest down to index 1, stopping at the
					// first one without the plugin. Example: with timestamps [t0, t1, t2], where
					// t2 holds 3.0 and t1 holds 2.0, the install is marked legacy at t1. If t1
					// lacked the plugin, the loop would break and the install would count as new.
					for (int index = timestamps.length - 1; index > 0; index--) {
						IProfile profile = registry.getProfile(IProfileRegistry.SELF, timestamps[index]);
						IQueryResult<IInstallableUnit> matches = profile.query(
								QueryUtil.createIUQuery("com.privavik.eclipse.code.ui"),
								new NullProgressMonitor());
						if (matches.isEmpty()) {
							break;
						}
						Version nextVer = matches.iterator().next().getVersion();
						if (nextVer.compareTo(changeTabsSince) <= 0) {
							legacyInstall = true;
							break;
						}
					}
				} catch (Exception e) {
					// Any failure while reading profiles is logged and treated as a non-legacy
					// install.
					CodeUI.getDefault().log(e);
				}

				// Non-legacy installs get indentation detection turned off. Legacy installs still
				// get their flag recorded, with an empty map.
				if (!legacyInstall) {
					settings.put("editor.detectIndentation", false);
				}
				
				return settings;
			}

			@Override
			public String getFlag() {
				return INITIALIZED_EDITOR;
			}
		});

		initializers.add(new Initializer() {
			@Override
			public List<String> getToUnset() {
				List<String> settings = new ArrayList<>();
				settings.add("javascript.implicitProjectConfig.checkJs");
				return settings;
			}

			@Override
			public String getFlag() {
				return UNSET_CHECK_JS;
			}
		});

		initializers.add(new Initializer() {

			@Override
			public Map<String, Object> getToSet() {
				Map<String, Object> settings = new HashMap<>();

				// if there is any value in the settings then leave it alone
				if (!currentSettings.containsKey("htmlhint.options")) {
					// The rule set is stored as a parsed Gson JSON element rather than as a
					// string.
					settings.put("htmlhint.options", new JsonParser().parse(
							"{ \"attr-value-double-quotes\": true, \"attr-no-duplication\": true, \"tag-pair\": true, \"spec-char-escape\": true, \"id-unique\": false, \"src-not-empty\": true, \"title-require\": true }"));
				}
				return settings;
			}

			@Override
			public String getFlag() {
				return INITIALIZED_HTML_HINT;
			}

			@Override
			public String getExtension() {
				return HTMLHINT_EXTENSION;
			}
		});

	}

	/**
	 * Base for one-time setting changes. getFlag names the preference that marks the change as
	 * done, and getExtension can restrict it to an installed extension id. getToSet and getToUnset
	 * supply the changes, where null means nothing in that category.
	 */
	private abstract class Initializer {

		public String getExtension() {
			return null;
		}

		public abstract String getFlag();

		public Map<String, Object> getToSet() {
			return null;
		}

		public List<String> getToUnset() {
			return null;
		}

		public void initializeIfNeeded() {
			// check if initialization needed
			String extension = getExtension();
			if (extension != null) {
				// The initializer is skipped without touching its flag, so it is reconsidered on a
				// later run once the extension appears among the installed ones.
				if (!extensions.stream().filter(ext -> ext.getId().equals(extension)).findAny().isPresent()) {
					return;
				}
			}

			// check if done already
			String flag = getFlag();
			if (prefs.getBoolean(flag, false)) {
				return;
			}

			// check need to change settings
			Map<String, Object> set = getToSet();
			// A non-null result records the flag even when it is empty, so the change counts as
			// done once initalize completes.
			if (set != null) {
				if (!set.isEmpty()) {
					// putAll lets a later initializer, in registration order, override an earlier
					// one's value for the same key.
					toSet.putAll(set);
				}
				updatedValues.add(flag);
			}

			List<String> unset = getToUnset();
			if (unset != null) {
				if (!unset.isEmpty()) {
					toUnset.addAll(unset);
				}
				updatedValues.add(flag);
			}

		}

	}

}
