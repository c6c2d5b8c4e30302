/*
 * Runs a one-time migration of old JavaScript web and standalone launch configurations.
 * migrateIfRequired checks a preference flag and walks every configuration of both old types. It
 * hands each configuration to a fresh delegate from MigrationFactory, then records the flag so
 * later calls return at once.
 */
package com.privavik.eclipse.code.debug.migration;

import com.privavik.eclipse.code.debug.CodeDebug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class LaunchDebugMigration {
	
	private static final String JS_APPS_MIGRATED_PREF = "com.privavik.eclipse.debug.javascript.launch.migrated"; //$NON-NLS-1$
 	private static final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
	private static final String[] debugTypes = {"com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType", //$NON-NLS-1$
			"com.privavik.eclipse.javascript.debug.core.jsStandaloneAppLaunchConfigurationType"}; //$NON-NLS-1$
	
	public static void migrateIfRequired() throws CoreException {
		IPreferenceStore preferences = CodeDebug.getDefault().getPreferenceStore();
		boolean isMigrated = preferences.getBoolean(JS_APPS_MIGRATED_PREF);
		if(isMigrated) {
			return;
		}
		// Types not registered in this installation, or lacking configurations, are skipped.
		for (String nextType : debugTypes) {
			ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(nextType);
			if(type == null) {
				continue;
			}
			
			ILaunchConfiguration[] configurations = launchManager.getLaunchConfigurations(type);
			if(configurations == null) {
				continue;
			}
			
			for (ILaunchConfiguration nextConf : configurations) {
				migrateConfiguration(nextConf, nextType);
			}
			
		}
		
		// The flag is set even when some configurations failed, so those are not retried. A failed
		// save is ignored and leaves the flag unpersisted.
		preferences.setValue(JS_APPS_MIGRATED_PREF, true);
		try {
			((ScopedPreferenceStore)preferences).save();
		} catch (Exception e) {
		}
		
	}
	
	
	private static void migrateConfiguration(ILaunchConfiguration configuration, String id) {
		IMigrateLaunchTypeDelegate migrationDelegate = MigrationFactory.getIstance().getMigrationDelegate(id);
		if(migrationDelegate == null) {
			return;
		}
		
		
		try {
			// Errors are logged per configuration, so one failure does not stop the rest.
			migrationDelegate.migrate(configuration);
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
	}

	
}
