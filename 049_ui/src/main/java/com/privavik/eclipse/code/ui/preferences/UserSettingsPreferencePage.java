/*
 * Preference page for settings stored at user scope. Current values are read from the engine and
 * changes are written back through it. For this page a setting's default is the programmatic
 * default when the setting is an executable type, and otherwise the definition's own default.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;

public class UserSettingsPreferencePage extends AbstractSettingsPreferencePage  {

    public UserSettingsPreferencePage() {
        super(SettingsScope.Scope.user);
	}

    public UserSettingsPreferencePage(String title) {
		super(title,SettingsScope.Scope.user);
	}

    public UserSettingsPreferencePage(String title, ImageDescriptor image) {
		super(title, image,SettingsScope.Scope.user);
	}

    public void init(IWorkbench workbench) {
    }

    @Override
    public String getDescription() {
        return "User Settings are stored in your user home directory and are common across other instances of CodeMix.";
    }

	@Override
	protected CompletableFuture<Map<String, Object>> getCurrentValues() {
		// getScope returns the scope handed to the superclass, which every constructor here sets
		// to user.
		return EngineService.getEngine().getSettings(getScope());
	}

	@Override
	protected CompletableFuture<Void> persistValues(SettingsToChange toChange) {
		return EngineService.getEngine().setSettings(getScope(), toChange);
	}

	@Override
	public boolean performOk() {
		// set focus away in order table viewer change the value
		getControl().setFocus();
		// The returned future is not waited on, so super.performOk runs before the engine has
		// confirmed the write.
		persistValues(toChange);
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		EngineService.getEngine().getSettings(getScope()).thenAccept(settingsDefinitions -> {
			// Every key currently set at this scope is marked to be unset, so persisting removes
			// them all and the defaults apply again.
			toChange.getUnset().addAll(settingsDefinitions.keySet());
			// The viewer refresh waits for the write to finish and then runs on the common async
			// pool.
			persistValues(toChange).thenRunAsync(() -> {
				settings.refresh();
			});
		});

	}
	
	@Override
	protected Object getDefault(SettingsDefinition setting) {
		Setting settingDetails = SettingsValidationService.getInstance().getSetting(setting.getName());
		// The type check ignores case, so "Executable" also matches. Unknown names and other types
		// fall through to the definition's default.
		if (settingDetails != null && "executable".equals(settingDetails.getType().toLowerCase())) {
			String programmaticDefault = settingDetails.getProgrammaticDefault();
			if (programmaticDefault != null) {
				return programmaticDefault;
			}
		}
		return setting.getDefault();
	}
}
