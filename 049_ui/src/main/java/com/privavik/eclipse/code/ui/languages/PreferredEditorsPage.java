/*
 * A language preference page that gives the shared list a preferred-editor check state provider
 * and, on apply, passes the composite's recorded check changes to LanguagesService to save as
 * preferred editors. Its description depends on whether the core is enabled.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.CodeCore;

public class PreferredEditorsPage extends AbstractLanguagePreferencePage {

	@Override
	protected PreferredEditorCheckStateProvider getCheckStateProvider() {
		return new PreferredEditorCheckStateProvider();
	}

	@Override
	protected void performApply() {
		LanguagesService.getInstance().savePreferredEditors(languagesComposite.getCheckChanges());
	}

	@Override
	protected String getListDescription() {
		return CodeCore.isEnabled()? "The following languages are supported by CodeMix and chosen extensions. The checked languages or file patterns will give preference to the CodeMix-based editor when opening source code." : "Please enable CodeMix to see supported languages.";
	}
}
