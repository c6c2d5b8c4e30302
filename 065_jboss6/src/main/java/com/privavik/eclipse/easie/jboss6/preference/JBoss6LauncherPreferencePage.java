/*
 * Provides the main JBoss 6 launcher preference page, bound to the JBoss 6 plugin's preference
 * store. It offers fields for enablement, JBoss home, server name, configuration and shutdown
 * arguments. After a successful save it derives the server startup argument from the saved server
 * name. getServer resolves the page's server through the core by the default JBoss6 id.
 */
package com.privavik.eclipse.easie.jboss6.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherPreferencePage;
import com.privavik.eclipse.easie.jboss6.JBoss6;
import com.privavik.eclipse.easie.jboss6.JBoss6LauncherPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;

public class JBoss6LauncherPreferencePage extends JBossLauncherPreferencePage {

    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected JBossLauncherPlugin getPlugin() {
        return JBoss6LauncherPlugin.getInstance();
    }
    
    @Override
    public boolean performOk() {
        // The superclass stores the field values first, so SERVER_NAME already holds the newly
        // entered value when it is read below.
        boolean isOk = super.performOk();

        //Update the startup string if they worked
        if(isOk) {
            IPreferenceStore prefs = getPreferenceStore();
            // For example, a SERVER_NAME of "default" stores "-c default"; a failed save leaves
            // the old startup argument unchanged.
            prefs.setValue("SERVER_STARTUP_ARG", "-c " + prefs.getString("SERVER_NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        return isOk;
    }
    
    protected void createFieldEditors() {
        JBossLauncherPlugin plugin = getPlugin();
        
        // A single-column radio group that stores the string "true" or "false" under
        // SERVER_ENABLEMENT.
        addField(new RadioGroupFieldEditor(
                "SERVER_ENABLEMENT", //$NON-NLS-1$
                plugin.getResourceString("prompt.serverenablement"), 1, new String[][] { { //$NON-NLS-1$
                            plugin.getResourceString("prompt.serverenablement.enable"), "true" }, { //$NON-NLS-1$ //$NON-NLS-2$
                                plugin.getResourceString("prompt.serverenablement.disable"), "false" } }, //$NON-NLS-1$ //$NON-NLS-2$
                getFieldEditorParent(), true));

        //Add JBoss home field
        addField(new ValidatingDirectoryFieldEditor(
                "JBOSS_HOME", //$NON-NLS-1$
                plugin.getResourceString("prompt.jbosshome"), 
                getFieldEditorParent()));
    
        //Add server name field
        addField(new StringFieldEditor(
                "SERVER_NAME", //$NON-NLS-1$
                plugin.getResourceString("prompt.servername"), 
                getFieldEditorParent()));
        
        //Add configuration
        addField(new StringFieldEditor(
                "CONFIGURATION", //$NON-NLS-1$
                plugin.getResourceString("prompt.optprogramargs"), 
                getFieldEditorParent()));
    
        //Add shutdown args
        addField(new StringFieldEditor(
                "SHUTDOWN_ARGS", //$NON-NLS-1$
                plugin.getResourceString("prompt.optshutdownargs"), 
                getFieldEditorParent()));
    
    }

	/**
	 * Looking up through JBoss6.getDefault registers the default server first if needed, so the id
	 * is known to the core.
	 */
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(JBoss6.getDefault().getId());
	}

}
