/*
 * Keeps per-project on/off flags and a dialog flag in this bundle's instance-scope preferences,
 * keyed by a hash of each project's file system location.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CodeLiveEnablementUtil {

	public static void setEnabled(IProject project, boolean enabled) {
		IEclipsePreferences prefs = getPreferences();
		// The value is flushed at once so it persists; a failed flush is ignored, and the value is
		// then held only in the in-memory node.
		prefs.putBoolean(getPrefKeyFor(project), enabled);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	private static String getPrefKeyFor(IProject project) {
		return "codelive/projects/" + project.getLocation().hashCode();
	}

	public static boolean isEnabled(IProject project) {
		IEclipsePreferences prefs = getPreferences();
		// A project counts as enabled only if it is accessible; an unset key defaults to true, so
		// projects stay on until switched off.
		if (project.isAccessible()
				&& prefs.getBoolean(getPrefKeyFor(project), true)) {
			return true;
		}
		return false;
	}

	public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(LocalWebServerCorePlugin.PLUGIN_ID);
	}

	public static  boolean showCLDialog(){
		Preferences prefs = getPreferences();
		return prefs.getBoolean("showCodeLiveDialog",true); 
	}
	
}
