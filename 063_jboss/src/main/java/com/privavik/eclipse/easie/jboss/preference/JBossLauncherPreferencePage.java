/*
 * Base for the JBoss launcher preference pages, which registers six field editors under fixed
 * store keys. A concrete subclass supplies the plugin through getPlugin, and its resource strings
 * provide the first four prompts. The last two prompts come from the shared Messages class.
 * JBOSS_HOME gets a validating directory editor, and the other five are plain text fields.
 */
package com.privavik.eclipse.easie.jboss.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

public abstract class JBossLauncherPreferencePage extends
        LauncherPreferencePage
{

    /**
     * The plugin returned here is called once for each field-editor build and serves only as the
     * source of the localized prompts.
     */
    protected abstract JBossLauncherPlugin getPlugin();

    protected void internalCreateFieldEditors()
    {
        JBossLauncherPlugin plugin = getPlugin();
        // JBossPreferences reads the JBOSS_HOME key by this same name, so renaming it breaks the
        // installation-directory lookup.
        addField(new ValidatingDirectoryFieldEditor(
                "JBOSS_HOME",
                plugin.getResourceString("prompt.jbosshome"),
                getFieldEditorParent()));
        addField(new StringFieldEditor(
                "SERVER_NAME",
                plugin.getResourceString("prompt.servername"),
                getFieldEditorParent()));
        addField(new StringFieldEditor(
                "DOC_BUILDER_FACTORY",
                plugin.getResourceString("prompt.docbuilderfactory"),
                getFieldEditorParent()));
        addField(new StringFieldEditor(
                "SAX_PARSER_FACTORY",
                plugin.getResourceString("prompt.saxparserfactory"),
                getFieldEditorParent()));
        // The value stored under CONFIGURATION is prompted for as optional program arguments.
        addField(new StringFieldEditor(
                "CONFIGURATION",
                Messages.Prompt_Opt_Program_Args,
                getFieldEditorParent()));
        addField(new StringFieldEditor(
                "SHUTDOWN_ARGS",
                Messages.Prompt_Opt_Shutdown_Args,
                getFieldEditorParent()));
    }

}
