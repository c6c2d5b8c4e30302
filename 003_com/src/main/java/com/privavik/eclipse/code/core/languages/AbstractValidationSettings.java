/*
 * Answers whether builders, validators, file-name patterns and single resources are enabled for
 * validation, using string preferences that subclasses read and write through the abstract
 * getValueFromPreferences, setValueToPreferences and flushPreferences hooks. Every public query
 * first calls initIfNeeded, which lazily parses the comma-separated preferences into sets and
 * rebuilds the CommonValidationFilter. Once per class, it also loads the known validators from a
 * bundled JSON file, minus those not installed. Preferences store only deviations from defaults:
 * explicit enable and disable sets, added and removed exclude patterns, and added and removed
 * validation patterns. Each save method updates its sets, then persistToPreferences writes all of
 * them back together.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.DisabledEclipseTechnology;
import com.privavik.eclipse.code.core.languages.EclipseValidator.ValidatorDefault;
import com.privavik.eclipse.code.core.languages.EclipseValidator.ValidatorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Abstract implementation of validation settings, with code to load/save to a
 * preference-like structure.
 */
public abstract class AbstractValidationSettings {

	public static interface ISettingsListener {

		void settingsChanged();

	}

	/**
	 * Preference keys; each value is a comma-separated list written by saveToPreference and parsed
	 * by getValues.
	 */
	private static final String ENABLED_BUILDERS_PREF = "enabledBuilders";

	private static final String ENABLED_VALIDATORS_PREF = "enabledValidators";

	private static final String DISABLED_BUILDERS_PREF = "disabledBuilders";

	private static final String DISABLED_VALIDATORS_PREF = "disabledValidators";

	private static final String PATTERNS_REMOVED_PREF = "patternsRemoved";

	private static final String PATTERNS_ADDED_PREF = "patternsAdded";

	private static final String INCLUDE_PATTERNS_PREF = "includePatterns";

	private static final String LEGACY_EXCLUDE_PATTERNS_PREF = "excludePatterns";

	private static final String EXCLUDE_PATTERNS_ADDITIONS_PREF = "excludePatterns.additions";

	private static final String EXCLUDE_PATTERNS_REMOVALS_PREF = "excludePatterns.removals";

	/*
	 * Exclude patterns that made up the default configuration when exclude
	 * patterns were persisted in the legacy LEGACY_EXCLUDE_PATTERNS_PREF
	 * preference. Legacy values are compared against this list to compute the
	 * patterns added to and removed from the defaults.
	 */
	private static String LEGACY_DEFAULT_EXCLUDE_PATTERNS_LIST = "**/*-*.*.*.js," + // version numbers in file names,
			"**/*.min.js," + // minified JS framework+libs,
			"**/.*," + // UNIX hidden files
			".*," + // hidden files on directory path
			"bin," + // classic binary output folder
			"bower_components," + // bower repositories are made of JS files and we don't want to validate them
			"dist," + // output by build systems
			"node_modules," + // NPM dependencies, too many files to scan
			"out," + // output by build systems
			"target," + // alternative output folder, used by Maven
			"vendor,"; // vendor directory

	/**
	 * Default exclude patterns when no patterns have been configured.
	 */
	public static String DEFAULT_EXCLUDE_PATTERNS = "**/*-*.*.*.js,**/*.min.js,**/.*,bin/**,bower_components/**,dist/**,node_modules/**,out/**,target/**,vendor/**";

	/**
	 * Set back to true by reloadFromPreferences so that the next query rereads every preference.
	 */
	private boolean needsInit = true;

	/**
	 * Guarded by synchronizing on the set itself in the add, remove and fire methods.
	 */
	private Set<ISettingsListener> settingsListeners = new HashSet<ISettingsListener>();
	/**
	 * The four explicit sets record only choices that differ from a validator's default
	 * enablement, as saveDisabledValidators maintains them.
	 */
	private Set<String> explicitEnabledEclipseBuilders;
	private Set<String> explicitEnabledEclipseValidators;
	private Set<String> explicitDisabledEclipseBuilders;
	private Set<String> explicitDisabledEclipseValidators;
	private Set<String> includePatterns;
	/**
	 * Exclude patterns are kept as a difference against DEFAULT_EXCLUDE_PATTERNS rather than as a
	 * full list; getExcludePatterns rebuilds the effective set from these two sets.
	 */
	private Set<String> explicitAddedExcludePatterns;
	private Set<String> explicitRemovedExcludePatterns;

	private CommonValidationFilter validationFilter;

	/**
	 * Shared by all instances, keyed by validator class name, and filled once under the class lock
	 * in initIfNeeded.
	 */
	private static Map<String, EclipseValidator> knownValidators;

	/**
	 * Patterns such as "*.js" whose enablement was switched away from the languages provider's
	 * default.
	 */
	private Set<String> validationPatternsAddedByPreferences = new TreeSet<String>();
	private Set<String> validationPatternsRemovedByPreferences = new TreeSet<String>();

	/**
	 * Static, and must be set through setLanguagesProvider before isValidationPatternEnabled or
	 * saveValidationPatterns runs, since both dereference it.
	 */
	static ILanguagesProvider languagesProvider;

	public static void setLanguagesProvider(ILanguagesProvider languagesProvider) {
		AbstractValidationSettings.languagesProvider = languagesProvider;
	}

	protected AbstractValidationSettings() {

	}

	/**
	 * Precedence: an explicit enable wins, then an explicit disable, then the known validator's
	 * default, where any default other than ENABLED gives false; a class name absent from
	 * knownValidators is allowed.
	 */
	public boolean isValidatorAllowed(String clazz) {
		initIfNeeded();

		// check if we have an explicit setting
		if (explicitEnabledEclipseValidators.contains(clazz)) {
			return true;
		} else if (explicitDisabledEclipseValidators.contains(clazz)) {
			return false;
		}

		EclipseValidator match = knownValidators.get(clazz);
		if (match != null) {
			// fall back to the known default
			if (match.getDefaultEnablement() == EclipseValidator.ValidatorDefault.ENABLED) {
				return true;
			} else {
				return false;
			}
		}

		// unknown validators are allowed by default
		return true;
	}

	/**
	 * Same precedence as isValidatorAllowed but against the builder sets; the default still comes
	 * from knownValidators by the same class name.
	 */
	public boolean isBuilderAllowed(String clazz) {
		initIfNeeded();

		// check if we have an explicit setting
		if (explicitEnabledEclipseBuilders.contains(clazz)) {
			return true;
		} else if (explicitDisabledEclipseBuilders.contains(clazz)) {
			return false;
		}

		EclipseValidator match = knownValidators.get(clazz);
		if (match != null) {
			// fall back to the known default
			if (match.getDefaultEnablement() == EclipseValidator.ValidatorDefault.ENABLED) {
				return true;
			} else {
				return false;
			}
		}

		// unknown builders are allowed by default
		return true;
	}

	/**
	 * Returns a view backed by the shared static map, not a copy.
	 */
	public Collection<EclipseValidator> getKnownValidators() {
		initIfNeeded();
		return knownValidators.values();
	}

	public EclipseValidator findEclipseValidator(String className) {
		initIfNeeded();
		return knownValidators.get(className);
	}

	/**
	 * Here an explicit disable is checked before an explicit enable, and the sets consulted depend
	 * on the validator's type; a type that is neither BUILDER nor VALIDATOR is never reported
	 * disabled.
	 */
	public boolean isValidatorDisabled(EclipseValidator validator) {
		initIfNeeded();
		if (ValidatorType.BUILDER == validator.getType()) {
			if (explicitDisabledEclipseBuilders.contains(validator.clazz)) {
				return true;
			} else if (explicitEnabledEclipseBuilders.contains(validator.clazz)) {
				return false;
			}
			if (validator.getDefaultEnablement() == ValidatorDefault.DISABLED) {
				return true;
			}

		} else if (ValidatorType.VALIDATOR == validator.getType()) {
			if (explicitDisabledEclipseValidators.contains(validator.clazz)) {
				return true;
			} else if (explicitEnabledEclipseValidators.contains(validator.clazz)) {
				return false;
			}
			if (validator.getDefaultEnablement() == ValidatorDefault.DISABLED) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Each entry maps a validator to whether it should be disabled. All four explicit sets are
	 * cleared for the class name, so at most one explicit entry remains. A new entry is kept only
	 * when the choice differs from the default: a VALIDATOR with default ENABLED and value true
	 * lands in explicitDisabledEclipseValidators, while value false leaves no entry at all.
	 */
	public void saveDisabledValidators(Map<EclipseValidator, Boolean> validationChanges) {
		initIfNeeded();
		for (Map.Entry<EclipseValidator, Boolean> nextEntry : validationChanges.entrySet()) {
			EclipseValidator validator = nextEntry.getKey();
			boolean disable = nextEntry.getValue();
			String className = validator.getClassName();

			// clear all explicit settings
			explicitEnabledEclipseValidators.remove(className);
			explicitEnabledEclipseBuilders.remove(className);
			explicitDisabledEclipseValidators.remove(className);
			explicitDisabledEclipseBuilders.remove(className);

			switch (validator.getType()) {
			case VALIDATOR:
				if (validator.getDefaultEnablement() == ValidatorDefault.DISABLED) {
					if (!disable) {
						explicitEnabledEclipseValidators.add(className);
					}
				} else if (validator.getDefaultEnablement() == ValidatorDefault.ENABLED) {
					if (disable) {
						explicitDisabledEclipseValidators.add(className);
					}
				}
				break;
			case BUILDER:
				if (validator.getDefaultEnablement() == ValidatorDefault.DISABLED) {
					if (!disable) {
						explicitEnabledEclipseBuilders.add(className);
					}
				} else if (validator.getDefaultEnablement() == ValidatorDefault.ENABLED) {
					if (disable) {
						explicitDisabledEclipseBuilders.add(className);
					}
				}
				break;
			default:
				break;
			}
		}
		persistToPreferences();
	}

	/**
	 * Replaces the include set wholesale; the filter is rebuilt before persisting so
	 * isValidationAllowed sees the new patterns at once.
	 */
	public void saveIncludePatterns(String[] patterns) {
		initIfNeeded();
		includePatterns.clear();
		includePatterns.addAll(Arrays.asList(patterns));
		reloadValidationFilter();
		persistToPreferences();
	}

	public void saveExcludePatterns(String[] patterns) {
		initIfNeeded();

		List<String> newValues = Arrays.asList(patterns);
		Set<String> defaultExcludes = getValues(DEFAULT_EXCLUDE_PATTERNS);

		// patterns added beyond the defaults
		explicitAddedExcludePatterns.clear();
		explicitAddedExcludePatterns.addAll(newValues);
		explicitAddedExcludePatterns.removeAll(defaultExcludes);

		// patterns that were removed from the defaults
		explicitRemovedExcludePatterns.clear();
		explicitRemovedExcludePatterns.addAll(defaultExcludes);
		explicitRemovedExcludePatterns.removeAll(newValues);

		reloadValidationFilter();
		persistToPreferences();
	}

	/**
	 * Returns the internal set itself rather than a copy.
	 */
	public Set<String> getIncludePatterns() {
		initIfNeeded();
		return includePatterns;
	}

	/**
	 * Builds a fresh set on each call: defaults, minus removals, plus additions, so an addition
	 * wins over a removal of the same pattern.
	 */
	public Set<String> getExcludePatterns() {
		initIfNeeded();

		Set<String> excludePatterns = getValues(DEFAULT_EXCLUDE_PATTERNS);
		excludePatterns.removeAll(explicitRemovedExcludePatterns);
		excludePatterns.addAll(explicitAddedExcludePatterns);
		return excludePatterns;
	}

	/**
	 * A leading dot becomes a wildcard, so ".js" is looked up as "*.js", while "js" is looked up
	 * unchanged. Preference additions win over removals, then the provider's known default
	 * applies, and an unknown pattern counts as disabled.
	 */
	public boolean isValidationPatternEnabled(String pattern) {
		initIfNeeded();

		if (pattern.startsWith(".")) {
			pattern = new StringBuilder("*").append(pattern).toString();
		}

		// handle disabled elements that have preferences enabling them
		if (validationPatternsAddedByPreferences.contains(pattern)) {
			return true;
		}

		// handle enabled elements that have preferences disabling them
		if (validationPatternsRemovedByPreferences.contains(pattern)) {
			return false;
		}

		Boolean known = languagesProvider.getKnownValidationPatterns().get(pattern);

		if (known != null) {
			return known.booleanValue();
		}

		return false;
	}

	/**
	 * Uses the filter that reloadValidationFilter built from the current include patterns and
	 * effective exclude patterns.
	 */
	public boolean isValidationAllowed(IResource resource) {
		initIfNeeded();

		return !validationFilter.isExcludedFromValidation(resource);
	}

	/**
	 * Keys are normalized to wildcard form, so ".js" and "js" both become "*.js". Any earlier
	 * override of the pattern is dropped, and a new one is kept only when the requested state
	 * differs from the provider default; a missing default counts as disabled.
	 */
	public void saveValidationPatterns(Map<String, Boolean> checkChanges) {
		initIfNeeded();
		Map<String, Boolean> knownPatterns = languagesProvider.getKnownValidationPatterns();

		for (Map.Entry<String, Boolean> nextEntry : checkChanges.entrySet()) {
			String pattern = nextEntry.getKey();
			if (pattern.startsWith(".")) {
				pattern = new StringBuilder("*").append(pattern).toString();
			} else {
				pattern = new StringBuilder("*.").append(pattern).toString();
			}

			validationPatternsAddedByPreferences.remove(pattern);
			validationPatternsRemovedByPreferences.remove(pattern);

			boolean defaultEnabled = Boolean.TRUE.equals(knownPatterns.get(pattern));
			boolean enabled = nextEntry.getValue();

			// if this is a change, add it
			if (defaultEnabled != enabled) {
				if (defaultEnabled) {
					// enabled by default, remember that it was disabled
					validationPatternsRemovedByPreferences.add(pattern);
				} else {
					// disabled by default, remember that it was enabled
					validationPatternsAddedByPreferences.add(pattern);
				}
			}

		}

		persistToPreferences();
	}

	/**
	 * Only marks the settings stale; the reload happens lazily in the next call that goes through
	 * initIfNeeded.
	 */
	protected void reloadFromPreferences() {
		needsInit = true;
	}

	/**
	 * The flag is cleared before loading, so the nested call reached through
	 * reloadValidationFilter, getIncludePatterns and getExcludePatterns returns at once instead of
	 * loading again.
	 */
	protected synchronized void initIfNeeded() {
		if (!needsInit) {
			return;
		}
		needsInit = false;

		this.explicitEnabledEclipseBuilders = getValuesFromPrefs(ENABLED_BUILDERS_PREF);
		this.explicitEnabledEclipseValidators = getValuesFromPrefs(ENABLED_VALIDATORS_PREF);
		this.explicitDisabledEclipseBuilders = getValuesFromPrefs(DISABLED_BUILDERS_PREF);
		this.explicitDisabledEclipseValidators = getValuesFromPrefs(DISABLED_VALIDATORS_PREF);

		this.includePatterns = getValuesFromPrefs(INCLUDE_PATTERNS_PREF);

		this.explicitAddedExcludePatterns = getValuesFromPrefs(EXCLUDE_PATTERNS_ADDITIONS_PREF);
		this.explicitRemovedExcludePatterns = getValuesFromPrefs(EXCLUDE_PATTERNS_REMOVALS_PREF);
		// fall back to the legacy preference if both new preferences are empty
		if (explicitAddedExcludePatterns.isEmpty() && explicitRemovedExcludePatterns.isEmpty()) {
			loadExcludePatternsFromLegacyPreference();
		}

		// Must follow the loading of the include and exclude sets, since the filter is built from
		// them.
		reloadValidationFilter();

		// Loading failures are logged rather than thrown, so the pattern preferences below still
		// load.
		try {
			synchronized (AbstractValidationSettings.class) {
				// Checked under the class lock, so the JSON is read and the extension registry
				// queried only once per class, even with several instances.
				if (knownValidators == null) {
					DisabledEclipseTechnology disabledEclipseTechnology = JsonUtil
							.getEclipseTechnologiesFromJson(getFileText("disabled-eclipse-technology.json"));
					Map<String, EclipseValidator> validators = new HashMap<>();
					for (EclipseValidator next : disabledEclipseTechnology.getEclipseValidators()) {
						validators.put(next.clazz, next);
					}
					// The map is filtered before it is published to the static field, so readers
					// never see entries for classes that are not installed.
					removeNotInstalledValidators(validators);
					knownValidators = validators;
				}
			}
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}

		this.validationPatternsAddedByPreferences = getValuesFromPrefs(PATTERNS_ADDED_PREF);
		this.validationPatternsRemovedByPreferences = getValuesFromPrefs(PATTERNS_REMOVED_PREF);
	}

	/**
	 * Removes the builders and validators from the given map whose classes are not
	 * contributed by any installed extension.
	 */
	private void removeNotInstalledValidators(Map<String, EclipseValidator> knownValidators) {
		// Builder class names come from the "run" children of builder extensions.
		Set<String> builders = new HashSet<>();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] builderElements = reg.getConfigurationElementsFor("org.eclipse.core.resources.builders");
		for (IConfigurationElement nextConfigurationElement : builderElements) {
			IConfigurationElement[] children = nextConfigurationElement.getChildren("run");
			if (children != null) {
				for (IConfigurationElement nextRun : children) {
					builders.add(nextRun.getAttribute("class"));
				}
			}
		}

		// Validator class names come from the class attribute of validatorV2 contributions and
		// from the run children of classic validator contributions.
		Set<String> validators = new HashSet<>();
		IConfigurationElement[] validatorV2Elements = reg.getConfigurationElementsFor("org.eclipse.wst.validation.validatorV2");
		for (IConfigurationElement nextConfigurationElement : validatorV2Elements) {
			final String className = nextConfigurationElement.getAttribute("class");
			if (className != null) {
				validators.add(className);
			}
		}

		IConfigurationElement[] validatorElements = reg.getConfigurationElementsFor("org.eclipse.wst.validation.validator");
		for (IConfigurationElement nextConfigurationElement : validatorElements) {
			IConfigurationElement[] runChildren = nextConfigurationElement.getChildren("run");
			for (IConfigurationElement nextRun : runChildren) {
				validators.add(nextRun.getAttribute("class"));
			}
		}

		// Removals are collected first and applied after the loop, since changing a HashMap while
		// iterating its values view is not allowed; entries of any other type are kept.
		Set<String> toRemove = new HashSet<>();
		for (EclipseValidator validator : knownValidators.values()) {
			if (ValidatorType.BUILDER == validator.getType()) {
				if (!builders.contains(validator.getClassName())) {
					toRemove.add(validator.getClassName());
				}
			} else if (ValidatorType.VALIDATOR == validator.getType()) {
				if (!validators.contains(validator.getClassName())) {
					toRemove.add(validator.getClassName());
				}
			}
		}
		knownValidators.keySet().removeAll(toRemove);
	}

	public void addSettingsListener(ISettingsListener listener) {
		synchronized (settingsListeners) {
			settingsListeners.add(listener);
		}
	}

	public void removeSettingsListener(ISettingsListener listener) {
		synchronized (settingsListeners) {
			settingsListeners.remove(listener);
		}
	}

	protected void fireSettingsChanged() {
		// Listeners are notified while the set's lock is held.
		synchronized (settingsListeners) {
			for (ISettingsListener next : settingsListeners) {
				next.settingsChanged();
			}
		}
	}

	private void loadExcludePatternsFromLegacyPreference() {
		// query for pattern, but do not get any default value on non-existence
		String legacyValuesTxt = getValueFromPreferences(LEGACY_EXCLUDE_PATTERNS_PREF, null);
		if (legacyValuesTxt == null) {
			return; // do not initialize, since there is not even the legacy preference in
					// the project
		}

		Set<String> legacyValues = getValues(legacyValuesTxt);
		Set<String> defaultLegacyExcludes = getValues(LEGACY_DEFAULT_EXCLUDE_PATTERNS_LIST);

		// patterns added beyond the legacy defaults
		explicitAddedExcludePatterns.clear();
		explicitAddedExcludePatterns.addAll(legacyValues);
		explicitAddedExcludePatterns.removeAll(defaultLegacyExcludes);

		// patterns that were removed from the legacy defaults
		explicitRemovedExcludePatterns.clear();
		explicitRemovedExcludePatterns.addAll(defaultLegacyExcludes);
		explicitRemovedExcludePatterns.removeAll(legacyValues);
	}

	protected abstract String getValueFromPreferences(String key);

	protected abstract String getValueFromPreferences(String key, String defaultValue);

	protected abstract void setValueToPreferences(String key, String value);

	protected abstract void flushPreferences();

	/**
	 * A missing preference yields an empty set through getValues.
	 */
	private Set<String> getValuesFromPrefs(String key) {

		String valuesFromPrefs = getValueFromPreferences(key);
		return getValues(valuesFromPrefs);

	}

	/**
	 * Splits on commas into a sorted TreeSet, so duplicates collapse. StringTokenizer skips empty
	 * tokens, so a trailing comma adds nothing, and null or "" gives an empty set.
	 */
	private Set<String> getValues(String valuesFromPrefs) {
		Set<String> values = new TreeSet<String>();
		if (valuesFromPrefs == null) {
			valuesFromPrefs = "";
		}
		StringTokenizer st = new StringTokenizer(valuesFromPrefs, ",");
		while (st.hasMoreTokens()) {
			values.add(st.nextToken());
		}
		return values;
	}

	/**
	 * Writes all nine keys, including the cleared legacy one, then flushes once.
	 */
	protected void persistToPreferences() {
		saveToPreference(ENABLED_BUILDERS_PREF, explicitEnabledEclipseBuilders);
		saveToPreference(ENABLED_VALIDATORS_PREF, explicitEnabledEclipseValidators);
		saveToPreference(DISABLED_BUILDERS_PREF, explicitDisabledEclipseBuilders);
		saveToPreference(DISABLED_VALIDATORS_PREF, explicitDisabledEclipseValidators);
		saveToPreference(INCLUDE_PATTERNS_PREF, includePatterns);
		saveToPreference(EXCLUDE_PATTERNS_ADDITIONS_PREF, explicitAddedExcludePatterns);
		saveToPreference(EXCLUDE_PATTERNS_REMOVALS_PREF, explicitRemovedExcludePatterns);

		// remove any value that had been configured with legacy preference code
		saveToPreference(LEGACY_EXCLUDE_PATTERNS_PREF, Collections.<String>emptySet());

		saveToPreference(PATTERNS_ADDED_PREF, validationPatternsAddedByPreferences);
		saveToPreference(PATTERNS_REMOVED_PREF, validationPatternsRemovedByPreferences);

		flushPreferences();
	}

	/**
	 * Appends a comma after each value, so {a, b} becomes "a,b,"; an empty set is passed on as
	 * null instead of "".
	 */
	private void saveToPreference(String key, Set<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(value).append(",");
		}

		String newValue = sb.toString();
		if (!newValue.equals("")) {
			setValueToPreferences(key, newValue);
		} else {
			setValueToPreferences(key, null);
		}
	}

	/**
	 * Reads a file from the plugin bundle and concatenates its lines without separators; the
	 * stream is closed in the finally block even if reading fails.
	 */
	private String getFileText(String path) throws IOException {
		InputStream in = CodeCore.getDefault().getBundle().getEntry(path).openStream();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			return stringBuilder.toString();
		} finally {
			in.close();
		}
	}

	/**
	 * Goes through the public getters, so the filter gets the effective exclude set with defaults
	 * included.
	 */
	private void reloadValidationFilter() {
		validationFilter = new CommonValidationFilter(getIncludePatterns(), getExcludePatterns());
	}

	/**
	 * Only accessible projects are touched. Markers of every type are deleted throughout the
	 * project, since a null type matches all; then a clean build runs before a full build.
	 */
	protected void buildProject(IProject project, IProgressMonitor monitor) throws CoreException {
		if (project.isAccessible()) {
			project.deleteMarkers(null, false, IResource.DEPTH_INFINITE);
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
			project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
		}
	}
}
