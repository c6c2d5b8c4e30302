package com.privavik.eclipse.easie.jonas.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Workbench preference page which provides preferences for the Jonas plugin.
 * Subclasses supply the plugin, its preference store and the server.
 */
public abstract class JonasLauncherPreferencePage extends
		FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Read in the constructor and compared on OK, so the server registry is told only when
	 * enablement actually changes.
	 */
	private boolean originalEnabledSetting;

	private DirectoryFieldEditor home = null;
	private DirectoryFieldEditor base = null;
	private DirectoryFieldEditor temp = null;
	private FileFieldEditor policy = null;
	private FileFieldEditor jaas = null;

	/**
	 * Initialises the preference store used by this page.
	 */
	protected abstract void initPreferenceStore();

	/**
	 * Returns the plugin whose resources and preferences this page uses.
	 * 
	 * @return the JonasLauncherPlugin for this page.
	 */
	protected abstract JonasLauncherPlugin getPlugin();

	/**
	 * Constructs a new Jonas preference page.
	 */
	public JonasLauncherPreferencePage() {
		// initialize the preference field editor framework with grid layout
		super(FieldEditorPreferencePage.GRID);

		// initialise the preference store for this class.
		initPreferenceStore();

		// remember the enablement setting to detect changes on OK
		originalEnabledSetting = getEnablementSetting();
	}

	/**
	 * The server whose enablement is pushed to the server registry when OK changes the setting.
	 */
	protected abstract IAppServer getServer();

	/**
	 * Creates the fields for the plugin preference pane: server enablement,
	 * JONAS_HOME, JONAS_BASE, security policy file, JAAS config file and
	 * optional program arguments.
	 */
	protected void createFieldEditors() {

		JonasLauncherPlugin plugin = getPlugin();

		// Stored values are "true" and "false" so that getEnablementSetting() can read the choice
		// with getBoolean().
		RadioGroupFieldEditor editor = new RadioGroupFieldEditor(
				"SERVER_ENABLEMENT", plugin.getResourceString(
						"prompt.serverenablement"), 1,
				new String[][] {
						new String[] {
								plugin.getResourceString(
										"prompt.serverenablement.enable"),
								Boolean.TRUE.toString() },
						new String[] {
								plugin.getResourceString(
										"prompt.serverenablement.disable"),
								Boolean.FALSE.toString() } },
				getFieldEditorParent(), true);
		addField(editor);

		// JOnAS home directory
		home = new ValidatingDirectoryFieldEditor(
				"JONAS_HOME", plugin
						.getResourceString("prompt.jonashome"),//$NON-NLS-1$
				getFieldEditorParent());
		addField(home);

		// Server path
		base = new ValidatingDirectoryFieldEditor(
				"JONAS_BASE", plugin
						.getResourceString("prompt.jonasbase"),//$NON-NLS-1$
				getFieldEditorParent());
		addField(base);

		// Security policy file
		policy = new FileFieldEditor(
				"SECURITY_POLICY", plugin.getResourceString("prompt.securitypolicy"),//$NON-NLS-1$
				getFieldEditorParent());
		addField(policy);

		jaas = new FileFieldEditor("JAAS_CONFIG",
				plugin.getResourceString("prompt.jaasconfig"),//$NON-NLS-1$
				getFieldEditorParent());
		addField(jaas);

		// Optional program arguments
		StringFieldEditor options = new StringFieldEditor(
				"OPT_PROGRAM_ARGS", plugin
						.getResourceString("prompt.optprogramargs"),//$NON-NLS-1$
				getFieldEditorParent());
		addField(options);

	}

	@Override
	public boolean performOk() {
		// set the lib path
		final IPreferenceStore prefs = getPreferenceStore();
		// Derived from the entered JONAS_HOME, e.g. "/opt/jonas" gives "/opt/jonas/lib" where the
		// separator is "/".
		prefs
				.setValue(
						"JONAS_LIB_KEY",
						home.getStringValue() + File.separator + "lib");

		// Enablement is read only after super.performOk() has stored the editor values, so it sees
		// the user's new choice.
		boolean returnValue = super.performOk();
		if (returnValue) {
			boolean currentEnablement = getEnablementSetting();
			if (currentEnablement != originalEnabledSetting) {
				EASIECore.getDefault().getServerRegistry()
						.setServerEnablement(getServer(), currentEnablement);
				// Stored as the new baseline so a later OK without a change does not notify the
				// registry again.
				originalEnabledSetting = currentEnablement;
			}
		}
		return returnValue;
	}

	private boolean getEnablementSetting() {
		return getPlugin().getPreferenceStore().getBoolean(
				"SERVER_ENABLEMENT");
	}

	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

	/**
	 * Overrides the method {@link FieldEditorPreferencePage#propertyChange}. If
	 * the changed field is the JONAS_HOME editor, the JONAS_BASE, security
	 * policy and JAAS config values are set from it. The values can however be
	 * manually edited by the user afterwards.
	 * 
	 * @param event -
	 *            the property change event.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// update the base to the home value as default
		if (base != null && home != null && home.equals(event.getSource())
				&& DirectoryFieldEditor.VALUE.equals(event.getProperty())) {

			// remove any trailing file separator
			String homePath = ValidatingDirectoryFieldEditor
					.removeSeparatorFromPathIfNeeded(event.getNewValue()
							.toString());
			// Each JONAS_HOME change overwrites any hand-edited base, policy and JAAS values. A
			// trailing separator is stripped first, so "/opt/jonas/" yields base "/opt/jonas" and
			// policy "/opt/jonas/conf/java.policy".
			base.setStringValue(homePath);
			policy.setStringValue(homePath + File.separator + "conf" + File.separator + "java.policy");
			jaas.setStringValue(homePath + File.separator + "conf" + File.separator + "jaas.config");
		}

		// don't prevent regular property update behaviour
		super.propertyChange(event);
	}
}
