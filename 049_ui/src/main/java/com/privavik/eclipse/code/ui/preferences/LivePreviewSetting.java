/*
 * Keeps one pattern set as built-in defaults plus two stored deltas, additions and removals, under
 * keys formed from a base key. getCurret reads both deltas and combines them with the defaults,
 * while the apply methods turn a full desired set back into deltas and store them only when they
 * differ.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * {@code LivePreviewSetting} stores a set of strings that are patterns to be
 * filtered against when determining if a browser span should be displayed to
 * preview a document. The set is optimized to hidden default that are not kept
 * in preferences and a user defined set that is.
 *
 */
public class LivePreviewSetting {

	private static String PREF_ADDITIONS = ".additions";
	private static String PREF_REMOVALS = ".removals";

	/**
	 * Loaded by getCurret; the apply methods compare against these, so getCurret is expected to
	 * have run first.
	 */
	Set<String> removals;
	Set<String> additions;

	private Set<String> defaults;
	private String baseKey;
	private IEclipsePreferences preferences;

	public LivePreviewSetting(String baseKey, Set<String> defaults, IEclipsePreferences preferences) {
		this.defaults = defaults;
		this.baseKey = baseKey;
		this.preferences = preferences;
	}

	private Set<String> getFromPreferences(String key) {
		Set<String> result = new HashSet<>();
		// A missing key and an empty value both yield an empty set; tokens split on commas, and
		// StringTokenizer skips the empty token after the trailing comma that saveToPreferences
		// writes.
		String value = preferences.get(key, "");
		if (value.isEmpty())
			return result;
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			result.add(st.nextToken());
		}
		return result;
	}

	public Set<String> getCurret() {
		additions = getFromPreferences(baseKey + PREF_ADDITIONS);
		removals = getFromPreferences(baseKey + PREF_REMOVALS);
		// For example, defaults {a, b}, additions {c} and removals {a} give {b, c}.
		Set<String> result = new HashSet<String>(defaults);
		result.addAll(additions);
		result.removeAll(removals);
		return result;
	}

	private void saveToPreferences(Set<String> values, String key) {
		StringBuilder sb = new StringBuilder();
		for (String next : values) {
			sb.append(next).append(",");
		}
		preferences.put(key, sb.toString());
	}

	/**
	 * Equal sizes plus containment mean the two sets are equal.
	 */
	private boolean hasChanged(Set<String> oldPatterns, Set<String> newPatterns) {
		if (oldPatterns.size() != newPatterns.size())
			return true;
		return !oldPatterns.containsAll(newPatterns);
	}

	public boolean applyAdditions(Set<String> newList) {
		Set<String> listCopy = new HashSet<>(newList);
		listCopy.removeAll(defaults);
		if (hasChanged(additions, listCopy)) {
			additions = listCopy;
			this.saveToPreferences(additions, baseKey + PREF_ADDITIONS);
			return true;
		}
		return false;
	}

	/**
	 * Removals are the defaults missing from the new list: defaults {a, b} and list {b, c} give
	 * {a}, while applyAdditions stores {c}.
	 */
	public boolean applyRemovals(Set<String> newList) {
		Set<String> newRemovals = new HashSet<>(defaults);
		newRemovals.removeAll(newList);
		if (hasChanged(removals, newRemovals)) {
			removals = newRemovals;
			saveToPreferences(removals, baseKey + PREF_REMOVALS);
			return true;
		}
		return false;
	}

}
