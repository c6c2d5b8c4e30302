package com.privavik.eclipse.easie.oracle.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.oracle.OracleConstant;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

/**
 * Main launcher page of the Oracle AS / Orion servers: the home directory (ORION_HOME), the
 * admin password and the host:port that the shutdown command connects to, and the optional
 * program arguments. Each version supplies its plug-in and server.
 */
public abstract class OracleLauncherPreferencePage extends LauncherPreferencePage {

    /** The launcher plug-in whose settings and texts the page uses. */
    protected abstract OracleLauncherPlugin getPlugin();

    /** Whether the server is an Oracle AS (OC4J) rather than an Orion server. */
    protected boolean isOracle() {
        return false;
    }

    /** Adds the admin user field for versions whose shutdown command names the user. */
    protected void addAdminUsernameFieldEditor() {
    }

    protected void internalCreateFieldEditors() {
        OracleLauncherPlugin plugin = getPlugin();
        addField(new ValidatingDirectoryFieldEditor(OracleConstant.ORION_HOME_KEY,
                plugin.getResourceString(isOracle() ? "prompt.oraclehome" : OracleConstant.ORION_HOME_PROMPT_KEY), //$NON-NLS-1$
                getFieldEditorParent()));
        addAdminUsernameFieldEditor();
        StringFieldEditor password = new StringFieldEditor(OracleConstant.ADMIN_PASSWORD_KEY,
                plugin.getResourceString(OracleConstant.ADMIN_PASSWORD_PROMPT_KEY), getFieldEditorParent());
        password.getTextControl(getFieldEditorParent()).setEchoChar('*');
        addField(password);
        addField(new StringFieldEditor(OracleConstant.HOST_AND_PORT_KEY,
                plugin.getResourceString(OracleConstant.HOST_AND_PORT_PROMPT_KEY), getFieldEditorParent()));
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent())); //$NON-NLS-1$
    }
}
