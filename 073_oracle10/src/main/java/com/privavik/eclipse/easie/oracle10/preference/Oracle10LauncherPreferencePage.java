/*
 * Oracle 10 version of the shared Oracle launcher preference page. It binds the page to the Oracle
 * 10 plugin's store, finds its server in EASIECore through Oracle10's id, adds an administrator
 * name field and answers true to the Oracle check.
 */
package com.privavik.eclipse.easie.oracle10.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle.preference.OracleLauncherPreferencePage;
import com.privavik.eclipse.easie.oracle10.Oracle10;
import com.privavik.eclipse.easie.oracle10.Oracle10LauncherPlugin;

import org.eclipse.jface.preference.StringFieldEditor;

public class Oracle10LauncherPreferencePage extends OracleLauncherPreferencePage {
	
	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
	
	protected OracleLauncherPlugin getPlugin() {
		return Oracle10LauncherPlugin.getInstance();
	}
	
	protected IAppServer getServer() {
	    return EASIECore.getDefault().getServer(Oracle10.getDefault().getId());
	}
	
	protected void addAdminUsernameFieldEditor() {
        // The field is stored under the ADMIN_NAME key, with its label taken from the plugin's
        // "prompt.adminname" resource string.
        StringFieldEditor adminNameField = new StringFieldEditor("ADMIN_NAME", //$NON-NLS-1$
                getPlugin().getResourceString("prompt.adminname"), getFieldEditorParent());
        addField(adminNameField);
	}
	
    protected boolean isOracle() {
        // Returns true unconditionally, for the inherited page to test.
        return true;
    }
}
