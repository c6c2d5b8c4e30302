/*
 * Abstract field-editor page that binds four preference keys to editors. The JRun home directory
 * uses a validating directory editor; server name, program arguments and shutdown arguments use
 * plain text fields.
 */
package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

public abstract class JRunLauncherPreferencePage extends LauncherPreferencePage {

	/**
	 * Subclasses supply the plugin whose resource strings label the first two fields.
	 */
	protected abstract JRunLauncherPlugin getPlugin();

	protected void internalCreateFieldEditors() {
		JRunLauncherPlugin plugin = getPlugin();

		addField(new ValidatingDirectoryFieldEditor("JRUN_HOME", 
				plugin.getResourceString("prompt.jrunhome"), 
				getFieldEditorParent()));

		addField(new StringFieldEditor("SERVER_NAME", 
				plugin.getResourceString("prompt.servername"), 
				getFieldEditorParent()));

		addField(new StringFieldEditor("CONFIGURATION", 
				Messages.Prompt_Opt_Program_Args, 
				getFieldEditorParent()));

		addField(new StringFieldEditor("SHUTDOWN_ARGS", 
				Messages.Prompt_Opt_Shutdown_Args, 
				getFieldEditorParent()));
	}
}
