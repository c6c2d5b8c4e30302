package com.privavik.eclipse.easie.sun.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.sun.SunConstant;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

/**
 * Main launcher page of the Sun servers: the install directory, the configuration and domain
 * directories, the server and domain names (the settings SunLauncherPlugin checks before a
 * launch) and the optional program arguments.
 */
public abstract class SunLauncherPreferencePage extends LauncherPreferencePage {

    /** The launcher plug-in whose texts the page shows: by default the server's. */
    protected SunLauncherPlugin getPlugin() {
        return (SunLauncherPlugin) getServer().getLauncherPlugin();
    }

    protected void internalCreateFieldEditors() {
        SunLauncherPlugin plugin = getPlugin();
        addField(new ValidatingDirectoryFieldEditor(SunConstant.SUN_HOME_KEY,
                plugin.getResourceString(SunConstant.SUN_HOME_PROMPT_KEY), getFieldEditorParent()));
        addField(new ValidatingDirectoryFieldEditor(SunConstant.SUN_CONFIG_KEY,
                plugin.getResourceString(SunConstant.SUN_CONFIG_PROMPT_KEY), getFieldEditorParent()));
        addField(new ValidatingDirectoryFieldEditor(SunConstant.SUN_DOMAIN_KEY,
                plugin.getResourceString(SunConstant.SUN_DOMAIN_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor(SunConstant.SUN_SERVER_NAME_KEY,
                plugin.getResourceString(SunConstant.SUN_SERVER_NAME_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor(SunConstant.SUN_DOMAIN_NAME_KEY,
                plugin.getResourceString(SunConstant.SUN_DOMAIN_NAME_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent())); //$NON-NLS-1$
    }

    /** The page edits the launcher plug-in's store, where the Sun servers keep their settings. */
    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }
}
