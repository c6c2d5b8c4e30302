package com.privavik.eclipse.easie.geronimo2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.PasswordFieldEditor;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.geronimo2.Geronimo2;
import com.privavik.eclipse.easie.geronimo2.Geronimo2Constant;
import com.privavik.eclipse.easie.geronimo2.Geronimo2LauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

/**
 * The Geronimo 2 server's page (Geronimo2.getPreferenceRoot): its home directory and the administrator
 * that the deployer and the shutdown command log in as, with the prompts of Geronimo2Constant.
 */
public class Geronimo2LauncherPreferencePage extends LauncherPreferencePage {

    protected IAppServer getServer() {
        return Geronimo2.getDefault();
    }

    protected void internalCreateFieldEditors() {
        Geronimo2LauncherPlugin plugin = Geronimo2LauncherPlugin.getInstance();
        addField(new ValidatingDirectoryFieldEditor(Geronimo2Constant.GERONIMO_HOME_KEY,
                plugin.getResourceString(Geronimo2Constant.GERMONIMO_HOME_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor(Geronimo2Constant.ADMIN_USER_KEY,
                plugin.getResourceString(Geronimo2Constant.ADMIN_USER_PROMPT_KEY), getFieldEditorParent()));
        addField(new PasswordFieldEditor(Geronimo2Constant.ADMIN_PASSWORD_KEY,
                plugin.getResourceString(Geronimo2Constant.ADMIN_PASSWORD_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent())); //$NON-NLS-1$
    }
}
