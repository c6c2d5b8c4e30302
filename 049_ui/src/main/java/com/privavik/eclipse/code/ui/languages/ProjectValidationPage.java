/*
 * A language preference page for project-level validation. It loads the workspace validation
 * settings when its contents are created, hands them to the check state provider, and on apply
 * saves the recorded check changes as validation patterns, scheduling a build only when something
 * changed.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.core.languages.WorkspaceValidationSettings;

import java.util.Map;

import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ProjectValidationPage extends AbstractLanguagePreferencePage {

	private WorkspaceValidationSettings settings;

	@Override
	protected Control createContents(Composite parent) {
		// Settings are fetched before delegating, because getCheckStateProvider hands this field
		// on and would pass null before this assignment.
		settings = ValidationSettingsService.getInstance().getWorkspaceSettings();
		return super.createContents(parent);
	}

	@Override
	protected ICheckStateProvider getCheckStateProvider() {
		return new ValidationCheckStateProvider(settings);
	}

	@Override
	protected void performApply() {
		Map<String, Boolean> checkChanges = languagesComposite.getCheckChanges();
		settings.saveValidationPatterns(checkChanges);
		// An empty change map is still saved but skips the build, so applying with no toggles
		// starts no rebuild.
		if (!checkChanges.isEmpty()) {
			settings.scheduleBuildIfAuto(true);
		}
	}

	@Override
	protected String getListDescription() {
		return CodeCore.isEnabled()? "The following languages are supported by CodeMix and chosen extensions. The checked languages or file patterns will have project-level validation performed by CodeMix leveraging the Code engine if a linter or validation service is available." : "Please enable CodeMix to see supported languages.";
	}
}
