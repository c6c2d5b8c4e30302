/*
 * Loads command and setting filter rules once from a bundled JSON resource and answers whether a
 * named item should be hidden in a given scope. getInstance creates the single instance lazily. If
 * the file is missing the rules stay null, so every query answers false. A name matches when it is
 * listed exactly, or when it matches a regex and is not listed as an exception.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.preferences.FilterObject;
import com.privavik.eclipse.code.core.preferences.FilterScope;
import com.privavik.eclipse.code.core.preferences.FilterSettingsCommands;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FilterHelper {

	private FilterSettingsCommands filters;

	private static FilterHelper instance;

	private FilterHelper() throws Exception {
		loadFilters();
	}

	/**
	 * The instance is stored only after loading succeeds, so a failed load throws here and the
	 * next call tries again.
	 */
	public static FilterHelper getInstance() throws Exception {
		if (instance == null) {
			instance = new FilterHelper();
		}
		return instance;
	}

	private FilterSettingsCommands loadFilters() throws Exception {
		try {
			File file = CodeUI.getResource("resources/filter_settings_commands.json");
			if (!file.exists()) {
				return filters;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

				// the reader is closed once the rules are parsed

				filters = JsonUtil.fromJsonFilterFile(reader);
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
			// Rethrowing after logging makes getInstance fail instead of caching a helper that has
			// no rules.
			throw e;
		}
		return filters;
	}

	public boolean shouldFilter(String name, FilterScope scope) {
		if (this.filters != null && this.filters.getSettings() != null) {
			return shouldFilter(name, this.filters.getSettings(scope));
		}
		return false;
	}

	/**
	 * Exact matches are checked before exceptions, so a name in both lists is still filtered.
	 * String.matches needs the whole name to match: regex "Open.*" filters "Open File" but not
	 * "Reopen".
	 */
	private boolean shouldFilter(String name, FilterObject filterObject) {
		if (filterObject != null && filterObject.getExactMatch() != null && filterObject.getExactMatch().contains(name)) {
			return true;
		} else if (filterObject != null && filterObject.getRegex() != null) {
			if (filterObject.getExceptions() != null && filterObject.getExceptions().contains(name)) {
				return false;
			}

			for (String regex : filterObject.getRegex()) {
				if (name.matches(regex)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * A quick-open entry is matched by its action label, against command rules chosen by whether a
	 * CodeMix editor is active.
	 */
	public boolean shouldFilter(QuickOpenAction entry, boolean activeCodeMixEditor) {
		String name = entry.getAction().getLabel();
		if (this.filters != null && this.filters.getCommands() != null) {
			return activeCodeMixEditor ? shouldFilter(name, this.filters.getCommands(FilterScope.CODEMIX_EDITOR_ACTIVE))
					: shouldFilter(name, this.filters.getCommands(FilterScope.NO_CODEMIX_EDITOR_ACTIVE));
		}
		return false;
	}
}
