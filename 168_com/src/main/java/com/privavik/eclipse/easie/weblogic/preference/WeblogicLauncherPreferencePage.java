/*
 * Builds the main server preference page with fields bound to preference keys. It has an
 * enable/disable radio group, directory fields for the install and domain locations, text fields
 * for the user, password, names and address, and file fields for the policy and login
 * configuration. The enablement value is remembered when the page is constructed. After the field
 * editors are stored in performOk, a change from that value is pushed to the shared server
 * registry for the subclass's server.
 */
package com.privavik.eclipse.easie.weblogic.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plugin class. That way, preferences can
 * be accessed directly via the preference store.
 */

public abstract class WeblogicLauncherPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Enablement as last pushed to the registry; performOk compares against it so the registry is
	 * told only when the value changes.
	 */
	private boolean originalEnabledSetting;
	private DirectoryFieldEditor beaHomeEditor;	
	private DirectoryFieldEditor weblogicServerHomeEditor;
	private DirectoryFieldEditor domainDirectoryEditor;

	/**
	 * Subclasses set up the preference store used by this page.
	 */
	protected abstract void initPreferenceStore();

 	protected abstract WeblogicLauncherPlugin getPlugin();

	public WeblogicLauncherPreferencePage() {
		super(GRID);
		initPreferenceStore();
		// Must follow initPreferenceStore; it captures the stored value before the user edits
		// anything.
		originalEnabledSetting = getEnablementSetting();
 	}
	
	protected abstract IAppServer getServer();

	/**
	 * Create the EditorFields in this preference page.
	 */
	protected void createFieldEditors() {
		addField(new RadioGroupFieldEditor("SERVER_ENABLEMENT",
				getPlugin().getResourceString("prompt.serverenablement"), 1,
				new String[][] {
					{ getPlugin().getResourceString("prompt.serverenablement.enable"), "true" },
					{ getPlugin().getResourceString("prompt.serverenablement.disable"), "false" },
				}, getFieldEditorParent(), true));

		

		// The directory editors are also kept in fields so subclasses can reach them through the
		// getters.
		setBeaHomeEditor(new ValidatingDirectoryFieldEditor(
				"BEA_HOME",
				getPlugin().getResourceString("prompt.beahome"),
				getFieldEditorParent()));
		addField(getBeaHomeEditor());

		setWeblogicServerHomeEditor( new ValidatingDirectoryFieldEditor(
				"ROOT_DIRECTORY", 
				getPlugin().getResourceString("prompt.rootdirectory"),
				getFieldEditorParent()));
		addField(getWeblogicServerHomeEditor());

		addField(new StringFieldEditor(
				"ADMIN_USER",
				getPlugin().getResourceString("prompt.adminuser"),
				getFieldEditorParent()));

		addField(new StringFieldEditor(
				"ADMIN_PASSWORD",
				getPlugin().getResourceString("prompt.adminpassword"),
				getFieldEditorParent()));

		setDomainDirectoryEditor(new ValidatingDirectoryFieldEditor(
				"DOMAIN_DIRECTORY",
				getPlugin().getResourceString("prompt.domaindirectory"), 
				getFieldEditorParent()));
		addField(getDomainDirectoryEditor());

		addField(new StringFieldEditor(
				"DOMAIN_NAME", 
				getPlugin().getResourceString("prompt.domainname") ,
				getFieldEditorParent()));
		
		addField(new StringFieldEditor(
				"SERVER_NAME", 
				getPlugin().getResourceString("prompt.servername") ,
				getFieldEditorParent()));

		addField(new StringFieldEditor(
				"HOST_AND_PORT", 
				getPlugin().getResourceString("prompt.hostandport") ,
				getFieldEditorParent()));

		addField(new FileFieldEditor(
				"POLICY_FILE",
				getPlugin().getResourceString("prompt.policyfile"), 
				getFieldEditorParent()));
		
		addField(new FileFieldEditor(
				"LOGIN_CONFIG", 
				getPlugin().getResourceString("prompt.loginconfig"), 
				getFieldEditorParent()));
	}
	
	public boolean performOk() {
		// super.performOk stores every field editor, so getEnablementSetting afterwards reads the
		// new choice.
		boolean returnValue = super.performOk();
		if (returnValue) {
			boolean currentEnablement = getEnablementSetting();
			// Example: the page opens with true and the user picks false and presses OK; the
			// registry is set to false and the baseline becomes false, so a later OK without a
			// change does nothing.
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
	
	public void propertyChange(PropertyChangeEvent theChangeEvent){
	  	super.propertyChange(theChangeEvent);	}

	protected DirectoryFieldEditor getBeaHomeEditor() {
		return beaHomeEditor;
	}

	protected void setBeaHomeEditor(DirectoryFieldEditor wlsDirectoryEditor) {
		this.beaHomeEditor = wlsDirectoryEditor;
	}
	
	protected DirectoryFieldEditor getWeblogicServerHomeEditor() {
		return weblogicServerHomeEditor;
	}

	protected void setWeblogicServerHomeEditor(DirectoryFieldEditor wlsServerHomeEditor) {
		this.weblogicServerHomeEditor = wlsServerHomeEditor;
	}

	protected DirectoryFieldEditor getDomainDirectoryEditor() {
		return domainDirectoryEditor;
	}

	protected void setDomainDirectoryEditor(DirectoryFieldEditor domainDirectoryEditor) {
		this.domainDirectoryEditor = domainDirectoryEditor;
	}
}
