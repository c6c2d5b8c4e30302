/*
 * Edits the JBoss 4 home directory, server name, program arguments and shutdown arguments, with
 * prompts taken from the JBoss 4 launcher plugin. After a successful save it derives the startup
 * argument that selects the server configuration from the stored server name.
 */
package com.privavik.eclipse.easie.jboss4.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherPreferencePage;
import com.privavik.eclipse.easie.jboss4.JBoss4;
import com.privavik.eclipse.easie.jboss4.JBoss4LauncherPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;

/**
 * Preference page for EASIE preferences for JBoss 4 App Server.
 * 
 */
public class JBoss4LauncherPreferencePage extends JBossLauncherPreferencePage {

	protected JBossLauncherPlugin getPlugin() {
		return JBoss4LauncherPlugin.getInstance();
	}

	public boolean performOk() {
		boolean isOk = super.performOk();
		// Runs only when the base save succeeds and reads SERVER_NAME from the page's store;
		// "default" yields "-c default", and an empty name yields "-c " with a trailing space.
		if(isOk) {
			IPreferenceStore prefs = getPreferenceStore();
			// Startup argument selecting the configured server name
			prefs.setValue("SERVER_STARTUP_ARG", "-c " + prefs.getString("SERVER_NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return isOk;
	}

	/**
	 * JBOSS_HOME is the key that JBoss4 validation and the startup classpath and VM arguments
	 * read, so renaming it here breaks them.
	 */
	protected void internalCreateFieldEditors() {
		JBossLauncherPlugin plugin = getPlugin();
		addField(new ValidatingDirectoryFieldEditor("JBOSS_HOME", //$NON-NLS-1$
				plugin.getResourceString("prompt.jbosshome"), //$NON-NLS-1$
				getFieldEditorParent()));

		addField(new StringFieldEditor("SERVER_NAME", plugin //$NON-NLS-1$
				.getResourceString("prompt.servername"), getFieldEditorParent())); //$NON-NLS-1$
		// The CONFIGURATION key is labelled with the shared optional program-arguments prompt from
		// Messages rather than a plugin resource string.
		addField(new StringFieldEditor("CONFIGURATION", //$NON-NLS-1$
				Messages.Prompt_Opt_Program_Args, getFieldEditorParent()));
		addField(new StringFieldEditor("SHUTDOWN_ARGS", //$NON-NLS-1$
				Messages.Prompt_Opt_Shutdown_Args, getFieldEditorParent()));
	}
	
	protected IAppServer getServer() {
		return JBoss4.getDefault();
	}

}
