/*
 * Main settings page for the Glassfish 3 final launcher: a grid of field editors bound to this
 * plugin's store, covering enablement, install, config and domain folders, telnet, file-install
 * polling and extra program arguments. propertyChange derives dependent values as the user edits.
 * A new home rewrites the config and domain fields and the agent and autostart entries. A new
 * domain name rewrites the domain path. A new domain rewrites the security, key store and log
 * entries. performOk saves, then tells the server registry if enablement changed.
 */
package com.privavik.eclipse.easie.sunglassfishv3final.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3Final;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3FinalLauncherPlugin;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class Glassfish3FinalLauncherPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Kept so propertyChange can tell which editor fired and write derived paths into the others;
	 * they stay null until createFieldEditors runs.
	 */
	private DirectoryFieldEditor home = null, config = null, domain = null;
	private StringFieldEditor domainName = null;
    /**
     * Enablement as stored when the page was built or last saved; performOk compares against it so
     * the registry hears only of real changes.
     */
    private boolean originalEnabledSetting;
	
	public Glassfish3FinalLauncherPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		initPreferenceStore();
        // Read before any edit, as the baseline for performOk.
        originalEnabledSetting = getEnablementSetting();
	}
	
	protected void createFieldEditors() {
		SunLauncherPlugin plugin = getPlugin();
		// Stores the strings "true" or "false", which getEnablementSetting reads back with
		// getBoolean; one column, drawn inside a group.
		addField(new RadioGroupFieldEditor(
				"SERVER_ENABLEMENT",
				plugin.getResourceString("prompt.serverenablement"),
				1,
				new String[][]{
					{plugin.getResourceString("prompt.serverenablement.enable"), "true"},
					{plugin.getResourceString("prompt.serverenablement.disable"), "false"}
				},
				getFieldEditorParent(),
				true));
        addField(home = new ValidatingDirectoryFieldEditor(
						"SUN_HOME",
						plugin.getResourceString("prompt.sunhome"), getFieldEditorParent()));
        addField(config = new ValidatingDirectoryFieldEditor(
						"SUN_CONFIG",
						plugin.getResourceString("prompt.sunconfig"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"SUN_SERVER_NAME",
				plugin.getResourceString("prompt.sunservername"), getFieldEditorParent()));
        addField(domainName = new StringFieldEditor(
				"SUN_DOMAIN_NAME",
				plugin.getResourceString("prompt.sundomainname"), getFieldEditorParent()));
        addField(domain = new ValidatingDirectoryFieldEditor(
				"SUN_DOMAIN",
				plugin.getResourceString("prompt.sundomain"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"TELNET_IP",
				plugin.getResourceString("prompt.telnet.ip"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"TELNET_PORT",
				plugin.getResourceString("prompt.telnet.port"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"TELNET_MAX_CONN",
				plugin.getResourceString("prompt.telnet.maxconn"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"FELIX_FILE_INSTALL_POLL",
				plugin.getResourceString("prompt.felix.install.poll"), getFieldEditorParent()));
        addField(new StringFieldEditor(
				"OPT_PROGRAM_ARGS",
				plugin.getResourceString("prompt.optprogramargs"), getFieldEditorParent()));
	}

    /**
     * Enablement is compared only once the editors have stored their values. Example: built with
     * true, the user picks false and presses OK. The registry is set to false and the baseline
     * becomes false, so a second OK does nothing more.
     */
    public boolean performOk() {
        boolean returnValue = super.performOk();
        if (returnValue) {
            boolean currentEnablement = getEnablementSetting();
            if (currentEnablement != originalEnabledSetting) {
                EASIECore.getDefault().getServerRegistry().setServerEnablement(getServer(), currentEnablement);
                originalEnabledSetting = currentEnablement;
            }
        }
        return returnValue;
    }

    private boolean getEnablementSetting() {
        return getPlugin().getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
    }

	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
	
	public void propertyChange(final PropertyChangeEvent event) {
		IPreferenceStore prefs = getPreferenceStore();
		// Only VALUE events from the home editor count here; other properties such as validity
		// changes go straight to super.
		if (home.equals(event.getSource()) && FieldEditor.VALUE.equals(event.getProperty())) {
			// Example with home /opt/gf, domain name domain1 and separator /: config becomes
			// /opt/gf/config and domain /opt/gf/domains/domain1.
			String newHome = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded(event.getNewValue().toString());
			if (config != null && domain != null && domainName != null && newHome != null) {
				config.setStringValue(newHome + File.separator + "config");
				domain.setStringValue(newHome + File.separator + "domains" + File.separator + domainName.getStringValue());
			}
			// These keys have no editor on this page and are written to the store at once, before
			// OK is pressed.
			prefs.setValue("JAVA_AGENT", newHome + "/lib/monitor/btrace-agent.jar=unsafe=true,noServer=true");
			prefs.setValue("FELIX_FILE_DIR", newHome + "/modules/autostart/");
		}
		// Reacts to any event from the name editor, not only VALUE, and rebuilds the domain path
		// from the home editor's current text.
		if (domainName.equals(event.getSource())) {
			String name = event.getNewValue().toString();
			String curHome = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded(home.getStringValue());
			if (curHome != null && domain != null) {
				domain.setStringValue(curHome + File.separator + "domains" + File.separator + name);
			}
		}
		// A new domain path sets five store entries under its config and logs folders. For
		// example, /opt/gf/domains/domain1 gives /opt/gf/domains/domain1/config/keystore.jks.
		if (domain.equals(event.getSource()) && FieldEditor.VALUE.equals(event.getProperty())) {
			// This local domain hides the field of the same name until the block ends.
			String domain = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded(event.getNewValue().toString());
			prefs.setValue("SECURITY_POLICY", domain + "/config/server.policy");
			prefs.setValue("LOGIN_CONFIG", domain + "/config/login.conf");
			prefs.setValue("KEYSTORE", domain + "/config/keystore.jks");
			prefs.setValue("TRUST_STORE", domain + "/config/cacerts.jks");
			prefs.setValue("SUN_LOG_FILE", domain + "/logs/jvm.log");
		}
		// Passed on last so the page's own handling still runs for every event.
		super.propertyChange(event);
	}
	
	protected SunLauncherPlugin getPlugin() {
		return Glassfish3FinalLauncherPlugin.getInstance();
	}
	
    protected void initPreferenceStore() {
    	setPreferenceStore(getPlugin().getPreferenceStore());
	} 

	/**
	 * performOk hands this server to the registry when enablement changes.
	 */
	protected IAppServer getServer() {
	    return EASIECore.getDefault().getServer(Glassfish3Final.getDefault().getId());
	}
}
