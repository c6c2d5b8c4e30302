/*
 * Contract for language data: validation patterns mapped to booleans, the supported languages,
 * per-pattern default-editor checks and saves, and counting a project's enabled validation
 * entries.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public interface ILanguagesProvider {
	Map<String,Boolean> getKnownValidationPatterns();
	Set<SupportedLanguage> getSupportedLanguages();
	boolean isCodeMixDefaultEditorFor(String pattern);
	void savePreferredEditors(Map<String, Boolean> editorDefaults);
	int countEnabledValidationEntriesFor(IProject project, int maxValidationType);
}
