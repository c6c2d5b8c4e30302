package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.preferences.DefaultsSettingOverrideService;

/**
 * Runs the settings migration that the welcome start-up asks for on every start: once the engine
 * is ready, engine settings that Eclipse preferences now supply are moved over by
 * DefaultsSettingOverrideService, which does that once per workspace ("codemix.settings.migration").
 */
public class SettingsMigrationUtil {

	public void doMigration() {
		CodeService.getService().runWhenReady(
				() -> new DefaultsSettingOverrideService().getConfigurationNodeForEclipseDefaults());
	}
}
