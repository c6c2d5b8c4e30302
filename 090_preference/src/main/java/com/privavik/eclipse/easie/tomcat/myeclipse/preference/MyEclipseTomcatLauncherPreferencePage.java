/*
 * Field-editor preference page for the embedded MyEclipse Tomcat server, backed by this plugin's
 * preference store. It edits server enablement, port and program arguments, and shows the Tomcat
 * base location read-only. A button resets the default server and reloads the defaults. The
 * enablement value read at construction is kept, so performOk tells the EASIE server registry
 * about a change only after the store save succeeds. The location text is not a field editor and
 * is refreshed from TOMCAT_BASE each time the page checks its state.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse.preference;

import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.myeclipse.EmbeddedServerUtils;
import com.privavik.eclipse.easie.tomcat.myeclipse.Messages;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcat;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcatLauncherPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for the embedded MyEclipse Tomcat server.
 *
 */
public class MyEclipseTomcatLauncherPreferencePage extends
		FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	/**
	 * Enablement value last pushed to the server registry; performOk compares against it and moves
	 * it forward after each change it applies.
	 */
	private boolean originalEnabledSetting;
	/**
	 * Read-only view of TOMCAT_BASE; it is never written back to the store.
	 */
	private Text location;

	public MyEclipseTomcatLauncherPreferencePage() 
	{
		super(GRID);
		initPreferenceStore();
		// Needs the store set on the line above; getEnablementSetting reads the same plugin store.
		originalEnabledSetting = getEnablementSetting();
	}		

	@Override
	protected void createFieldEditors() {
		TomcatLauncherPlugin plugin = getPlugin();

		// The radio values are the strings "true" and "false", so getBoolean on SERVER_ENABLEMENT
		// can read the saved choice.
		addField(new RadioGroupFieldEditor("SERVER_ENABLEMENT", //$NON-NLS-1$
				plugin.getResourceString("prompt.serverenablement"), //$NON-NLS-1$
				1, new String[][] {
						{
								plugin
										.getResourceString("prompt.serverenablement.enable"), "true" }, //$NON-NLS-1$ //$NON-NLS-2$
						{
								plugin
										.getResourceString("prompt.serverenablement.disable"), "false" } //$NON-NLS-1$ //$NON-NLS-2$
				},
				getFieldEditorParent(), true));		
		
		new Label(getFieldEditorParent(), SWT.NONE)
				.setText(plugin.getResourceString("prompt.tomcatbase")); //$NON-NLS-1$
		location = new Text(getFieldEditorParent(), SWT.BORDER | SWT.READ_ONLY);
		refreshLocation();
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;
		location.setLayoutData(gridData);
		// Disabled as well as read-only, so the path can be viewed but not focused or edited.
		location.setEnabled(false);
		
		final IntegerFieldEditor portNumber=new IntegerFieldEditor("embedded.server.port", Messages.MyEclipseTomcatLauncherPreferencePage_label_port_number, getFieldEditorParent());
		// Values outside 1..65535, for example 0 or 70000, show the error message below and keep
		// the page invalid.
		portNumber.setValidRange(1, 65535);
		portNumber.setErrorMessage(Messages.MyEclipseTomcatLauncherPreferencePage_error_invalid_port_number);
		addField(portNumber);
		addField(new StringFieldEditor("OPT_PROGRAM_ARGS", plugin //$NON-NLS-1$
				.getResourceString("prompt.optprogramargs"), //$NON-NLS-1$
				getFieldEditorParent()));
		
		DialogFieldUtil.createSeparator(getFieldEditorParent(), 3, 1);
			
		Button button=new Button(getFieldEditorParent(), SWT.NONE);
		button.setText(Messages.Tomcat6LauncherPreferencePage_button_restore_initial_configuration);
		GridData gd=new GridData();
		// Spans two grid columns so the button sits on its own row under the separator.
		gd.horizontalSpan=2;
		gd.grabExcessHorizontalSpace=false;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// Any exception from this call is swallowed, so the reset below still runs.
					vU.A__111164asdfae2342fa(true);					
				}catch(Exception ex){}
				EmbeddedServerUtils.resertDefaultServer(getShell());								
				// Reloads every field editor from the store defaults after the server reset, so
				// the page matches the restored configuration.
				performDefaults();
			}
		});
	}

	private void refreshLocation() 
	{
		location.setText(getPreferenceStore().getString("TOMCAT_BASE")); //$NON-NLS-1$
	}

	/**
	 * Creates the warning label and associated composite container for the
	 * provided message.
	 * 
	 * @param nameGroup
	 *            the parent control
	 * @param message
	 *            the message string
	 * @return the warning label for future use if desired
	 */
	public static Label createWarningComposite(Composite nameGroup, String message) {
		// The composite spans two columns of the parent grid; inside it, a zero-margin two-column
		// layout puts the icon beside the text.
		Composite warnComposite = new Composite(nameGroup, SWT.NONE);

		// create the layout for the warning image and label
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;

		// place the composite for the image and warning text
		// in the content of the warning group
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		warnComposite.setLayoutData(gd);

		// apply the layout to the composite
		warnComposite.setLayout(gl);

		// create and place the warning image
		Label warningLabel = new Label(warnComposite, SWT.NONE);
		warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		warningLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		// create a label to display the appropriate warning message
		// and place in the content of the warning composite
		Label warningText = new Label(warnComposite, SWT.WRAP);
		warningText.setText(message);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// The width hint makes the SWT.WRAP label wrap long messages at about 350 pixels instead
		// of widening the dialog.
		data.widthHint = 350;
		warningText.setLayoutData(data);
		// Returns the icon label, not the text label.
		return warningLabel;
	}

	@Override
	public boolean performOk() {
		// Enablement is pushed only when the field editors saved without error.
		boolean returnValue=super.performOk();
		if(returnValue){
			boolean currentEnablement = getEnablementSetting();
			// Example: built with true, user picks false and presses OK, so the registry is told
			// false and the baseline becomes false; a second OK then does nothing.
			if (currentEnablement != originalEnabledSetting) {
				EASIECore.getDefault().getServerRegistry().setServerEnablement(
						getServer(), currentEnablement);
				originalEnabledSetting = currentEnablement;
			}	
		}
		return returnValue;		
	}

	private boolean getEnablementSetting() {
		return getPlugin().getPreferenceStore().getBoolean("SERVER_ENABLEMENT"); //$NON-NLS-1$
	}
	
	@Override
	protected void checkState() {
		// The location text is refreshed before the inherited validity check, so it shows the
		// current TOMCAT_BASE value whenever state is rechecked.
		refreshLocation();
		super.checkState();
	}

	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

	protected void initPreferenceStore() {
		// Called from the constructor, before the page reads the enablement baseline.
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected TomcatLauncherPlugin getPlugin() {
		return MyEclipseTomcatLauncherPlugin.getInstance();
	}

	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(
				MyEclipseTomcat.getDefault().getId());
	}

}
