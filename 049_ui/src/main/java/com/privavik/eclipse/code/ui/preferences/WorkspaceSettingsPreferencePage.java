/*
 * Preference page for settings stored at workspace scope. Reading the current values also starts a
 * fetch of the user-scope values. getDefault then blocks on that fetch so that a workspace
 * setting's default is the value set at user scope. When no such value exists, the default falls
 * back to the programmatic default for executable settings and then to the definition's default.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;

public class WorkspaceSettingsPreferencePage extends AbstractSettingsPreferencePage {

	/**
	 * Future holding the user-scope values. It is replaced on every getCurrentValues call and read
	 * by getDefault.
	 */
	private CompletableFuture<Map<String, Object>> userSettings;

    public WorkspaceSettingsPreferencePage() {
        super(SettingsScope.Scope.workspace);
	}

    public WorkspaceSettingsPreferencePage(String title) {
		super(title, SettingsScope.Scope.workspace);
	}

    public WorkspaceSettingsPreferencePage(String title, ImageDescriptor image) {
		super(title, image, SettingsScope.Scope.workspace);
	}

    public void init(IWorkbench workbench) {
    }

    @Override
    public String getDescription() {
        return "Workspace Settings are stored within the workspace and can be shared with other CodeMix users of this workspace.";
    }
    
	@Override
	protected CompletableFuture<Map<String, Object>> getCurrentValues() {
		// The user values are refetched on every load, so defaults reflect recent edits at user
		// scope.
		refreshUserSettings();
		return EngineService.getEngine().getSettings(getScope());
	}

	public void refreshUserSettings() {
		// A separate scope object is built because this page's own scope is workspace, not user.
		SettingsScope settingScope = new SettingsScope();
		settingScope.setScope(SettingsScope.Scope.user);
		userSettings = EngineService.getEngine().getSettings(settingScope);
	}

	@Override
	protected CompletableFuture<Void> persistValues(SettingsToChange toChange) {
		return EngineService.getEngine().setSettings(getScope(), toChange);
	}

	@Override
	public boolean performOk() {
		// set focus away in order table viewer change the value
		getControl().setFocus();
		persistValues(toChange);
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Here the callback runs asynchronously, and super.performDefaults runs right away,
		// possibly before the unset keys are persisted.
		EngineService.getEngine().getSettings(getScope()).thenAcceptAsync(settingsDefinitions -> {
			toChange.getUnset().addAll(settingsDefinitions.keySet());
			persistValues(toChange).thenRunAsync(() -> {
				settings.refresh();
					});
				});
		super.performDefaults();
	}
	
	@Override
	protected Object getDefault(SettingsDefinition setting) {
		if (userSettings == null){
			// This covers getDefault being called before getCurrentValues has ever run.
			refreshUserSettings();
		}
		
		try {
			// get() blocks until the user values arrive. For example, if "x" is 5 at user scope,
			// the workspace default for "x" shows 5. A missing key gives null and falls through.
			Object value = userSettings.get().get(setting.getName());
			if(value!=null){
				return value;
			}
		} catch (Exception e) {
			// A failed or interrupted fetch is only logged, and the lookup continues with the
			// fallbacks below.
			CodeUI.getDefault().log(e);
		}
		//if we cant find user settings-look for programmatic default and then valued one
		Setting settingDetails = SettingsValidationService.getInstance().getSetting(setting.getName());
		if (settingDetails != null && "executable".equals(settingDetails.getType().toLowerCase()) ) {
			String programmaticDefault = settingDetails.getProgrammaticDefault();
			if (programmaticDefault != null){
				return programmaticDefault;	
			} 
		}
		return setting.getDefault();

	}
	
	
}
