package com.privavik.eclipse.easie.jetty.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.jetty.JettyConstant;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

/**
 * Main launcher page of the Jetty servers: the Jetty home (JETTY_HOME, which the start command
 * runs start.jar from) and the optional program arguments.
 */
public abstract class JettyLauncherPreferencePage extends LauncherPreferencePage {

    /** The launcher plug-in whose settings and texts the page uses. */
    protected abstract JettyLauncherPlugin getPlugin();

    protected void internalCreateFieldEditors() {
        addField(new ValidatingDirectoryFieldEditor(JettyConstant.JETTY_HOME_KEY,
                getPlugin().getResourceString(JettyConstant.TOMCAT_HOME_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent())); //$NON-NLS-1$
    }
}
