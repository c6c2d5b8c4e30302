/*
 * Builds a preference page with two true/false radio groups, one for whether the server is managed
 * and one for whether Start launches in debug or run mode, plus a button that creates a launch
 * configuration. The button handler stores this page's values and then checks that the server is
 * enabled and that the subclass's server reports no validation problem. Only after those checks
 * does it build a working copy and open the launch configuration dialog for it. Each failure is
 * shown in an error dialog instead.
 */
package com.privavik.eclipse.easie.weblogic.preference;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public abstract class WeblogicLauncherModesPreferencePage extends FieldEditorPreferencePage
												implements IWorkbenchPreferencePage {

	protected abstract void initPreferenceStore();
	protected abstract WeblogicLauncherPlugin getPlugin();

	public WeblogicLauncherModesPreferencePage() {
		// GRID lays out each editor's label and control in columns; the subclass must prepare the
		// store before the field editors bind to it.
		super(FieldEditorPreferencePage.GRID);
		initPreferenceStore();
	}
	
	protected void createFieldEditors() {
		//The radio group whether or not the server is managed
		addField(new RadioGroupFieldEditor(
			"IS_MANAGED",
			getPlugin().getResourceString("prompt.clustering"), 1,
			new String[][] { 	{ getPlugin().getResourceString("prompt.isntmanaged"), "false" },
								{ getPlugin().getResourceString("prompt.ismanaged"), "true" } },
			getFieldEditorParent(), 
			true));

		//The field editor that controls whether or not the
		//server should be started in "debug" mode when "Start" is clicked
		addField(new RadioGroupFieldEditor(
			"START_IS_DEBUG",
			getPlugin().getResourceString("prompt.startiswhat"), 1,
			new String[][] {	{ getPlugin().getResourceString("prompt.startisdebug"), "true" },
								{ getPlugin().getResourceString("prompt.startisrun"), "false" } },
			getFieldEditorParent(), 
			true));

		// A plain label and button, not field editors, so performApply stores nothing for them.
		Composite parent = getFieldEditorParent();
		Label optionalLabel = new Label(parent, SWT.NONE);
		optionalLabel.setText(getPlugin().getResourceString("prompt.optional"));

		Button launchConfigButton = SWTUtil.createPushButton(parent, getPlugin().getResourceString("prompt.createconfig"), null);
		launchConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				createLaunchConfiguration();
			}
		});

	}

	protected void createLaunchConfiguration() {
		try {
			IAppServer server= getServer();
			// Stores the field editor values first, so START_IS_DEBUG read in the posted runnable
			// matches the current radio choice.
			performApply();
			
			// Enablement is read from the plugin's store; a disabled server stops here with an
			// error.
			boolean isEnabled = getPlugin().getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
			if (!isEnabled) {
				MessageDialog.openError(getShell(), getPlugin().getResourceString("msg.enablementerrortitle"),
						getPlugin().getResourceString("msg.enablementerrormessage") +
						getPlugin().getResourceString("msg.applywarning")
						);
				return;
			}
				
			String validationMessage = server.getValidationMessage();
			// A non-null message means the server is not ready; it is inserted into the formatted
			// error text.
			if (validationMessage != null) {
				MessageDialog.openError(getShell(), getPlugin().getResourceString("msg.configurationerrortitle"),
						Util.format(getPlugin().getResourceString("msg.configurationerrormessage"),validationMessage) +
						getPlugin().getResourceString("msg.applywarning")
						);
				return;
			}
			final ILaunchConfigurationWorkingCopy config = server.createLaunchConfiguration();
			// The dialog opens later from the display queue rather than inside this button
			// handler.
			SWTUtil.postOnDisplayQueue(new Runnable(){
				
				public void run() {
					Shell shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					String group;
					if (getPreferenceStore().getBoolean("START_IS_DEBUG")) {
						group= "debug";
					} else {
						group= "run";
					}
					// Maps the mode string to this configuration's launch group for that mode; for
					// example, START_IS_DEBUG true gives the debug group's identifier.
					group = DebugUITools.getLaunchGroup(config, group).getIdentifier();
					DebugUITools.openLaunchConfigurationDialog(shell, config, group, null);
				}
				
			});
		} catch (PrivavikCoreException e) {
			// Shows the cause's message when there is a cause, else the exception's own message.
			MessageDialog.openError(UIUtil.getActiveShell(), 
					WeblogicLauncherPlugin.getInstance().getResourceString("WeblogicLauncherModesPreferencePage_dialog_errorcreatinglaunchconfig_title"),
					Util.format(WeblogicLauncherPlugin.getInstance().getResourceString("WeblogicLauncherModesPreferencePage_dialog_errorcreatinglaunchconfig_message"),
							e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
		}
	}

	
	protected abstract IAppServer getServer();

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

}
