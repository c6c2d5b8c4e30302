/*
 * Builds a preference page where the user picks an installed Java VM by name and types optional VM
 * arguments, then writes both to the plugin's preference store when OK is pressed. createContents
 * reads the saved name and arguments, fills the combo from the workbench's VM installs and selects
 * the saved entry. The mode field is state shared by the handlers. It is INIT_MODE while the combo
 * is built, so vmAdded ignores calls, and VM_ADDING_MODE while the add wizard runs, so the new VM
 * gets selected. Choosing a VM that is not a full JDK marks the page invalid.
 */
package com.privavik.eclipse.easie.weblogic.preference;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.ui.wizard.AddStandardVMInstallWizard;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.internal.debug.ui.jres.IAddVMDialogRequestor;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallChangedListener;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.PropertyChangeEvent;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class WeblogicLauncherJVMPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, IAddVMDialogRequestor, IVMInstallChangedListener {
	/**
	 * Values for mode; in RUN_MODE vmAdded still adds and relists a VM, but does not select it.
	 */
	private static final int RUN_MODE = 0;
	private static final int INIT_MODE = 1;
	private static final int VM_ADDING_MODE = 2;
	private int mode = RUN_MODE;
	private boolean registered;
	protected Label fJRELabel;
	protected Combo fJRECombo;
	protected Button fJREAddButton;
	private Text text;
	protected IVMInstallType[] vmTypes;
	/**
	 * VMInfo entries with the default VM first; rebuilt by initVMInfo and then changed by vmAdded
	 * and vmRemoved.
	 */
	protected List vmInfos;
	/**
	 * Name of the workbench default VM; once populateJREComboBox has run it is trimmed, and it is
	 * the empty string rather than null when there is no default.
	 */
	protected String defaultVMName;
	/**
	 * Name of the combo entry currently selected, or null when nothing is selected; this is the
	 * value performOk saves.
	 */
	protected String jdkName;
	protected static final String EMPTY_STRING= "";

	protected abstract void initPreferenceStore();
	protected abstract WeblogicLauncherPlugin getPlugin();
	
	public WeblogicLauncherJVMPreferencePage() {
		super();
		// Runs before any widget exists, so the subclass must have the store ready before
		// createContents reads from it.
		initPreferenceStore();
 	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);

	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout();
		// Two columns: the labels, the text box and the note group span both, while the combo and
		// the add button share one row.
		topLayout.numColumns = 2;
		topLayout.marginHeight = 0;
		topLayout.marginWidth = 0;
		topComp.setLayout(topLayout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		topComp.setLayoutData(gd);
		SWTUtil.createVerticalSpacer(topComp, 2);
		
		//JRE Section
		fJRELabel = new Label(topComp, SWT.NONE);
		fJRELabel.setText(getPlugin().getResourceString("prompt.jdkInstallationName"));
		gd = new GridData();
		gd.horizontalSpan = 2;
		fJRELabel.setLayoutData(gd);

		fJRECombo= new Combo(topComp, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fJRECombo.setLayoutData(gd);
		// Read before the combo is filled so initializeJREComboBox can select it; an empty value
		// falls back to the default VM.
		jdkName = getPreferenceStore().getString("JDK_INSTALLATION_NAME");
		initializeJREComboBox(jdkName);
		fJRECombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				// Later selection changes re-derive jdkName and the page's validity.
				handleJREComboBoxModified();				
			}
		});

		fJREAddButton = SWTUtil.createPushButton(topComp, getPlugin().getResourceString("prompt.addjdk"), null); 
		fJREAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// parent is only used to find the shell that owns the wizard dialog.
				handleJREAddButtonSelected(parent);
			}
		});
		gd = new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		gd.widthHint= 50;
		fJREAddButton.setLayoutData(gd);
		
		//VM Arguments Section
		Label vmLabel = new Label(topComp, SWT.NONE);
		vmLabel.setText(getPlugin().getResourceString("prompt.optvmargs"));
		gd = new GridData();
		gd.horizontalSpan = 2;
		vmLabel.setLayoutData(gd);
		
		//The text box
		text = new Text(topComp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		initializeVMArgsString(getPlugin().getPreferenceStore().getString("OPT_VM_ARGS"));
		GridData gdX = new GridData ();
		gdX.horizontalAlignment = GridData.FILL; 
		gdX.horizontalSpan = 2;
		gdX.grabExcessHorizontalSpace = true;
		gdX.heightHint = 100;
		text.setLayoutData (gdX);
		// Caps the arguments typed into the box at 4000 characters.
		text.setTextLimit(4000);
		
		//Warning Note Section
		Group noteGroup= new Group(topComp, SWT.NONE);
		noteGroup.setText(getPlugin().getResourceString("msg.user.jmvconfig.label"));
		GridLayout noteGroupLayout = new GridLayout();
		noteGroupLayout.numColumns = 1; 
		noteGroupLayout.marginHeight = 10;
		noteGroupLayout.marginWidth = 5;
		noteGroup.setLayout(noteGroupLayout);
		gd = new GridData();
		gd.horizontalAlignment= GridData.FILL;
		gd.verticalAlignment= GridData.CENTER;
		gd.horizontalSpan= 2;
		noteGroup.setLayoutData(gd);
		
		Label noteLabel = new Label(noteGroup,SWT.NONE);
		noteLabel.setText(getPlugin().getResourceString("msg.user.jvmconfig.text"));
		gd = new GridData();
		gd.horizontalSpan = 1; 
		noteLabel.setLayoutData(gd);


		return topComp;
	}
	
	/**
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		//Save the JRE selection
		if (jdkName != null)
			getPlugin().getPreferenceStore().setValue("JDK_INSTALLATION_NAME",jdkName);
		else
			getPlugin().getPreferenceStore().setToDefault("JDK_INSTALLATION_NAME");
		//Save the VM args
		if (getVMArgsString() != null)
			getPlugin().getPreferenceStore().setValue("OPT_VM_ARGS",getVMArgsString());
		else
			getPlugin().getPreferenceStore().setToDefault("OPT_VM_ARGS");
		//Save the Preference Store
		getPlugin().savePluginPreferences();
		// A null jdkName resets the stored name to its default instead of storing null; returning
		// true lets the dialog close.
		return true;
	}

	/*
	 * Returns the VM args specified in this page
	 */
	public String getVMArgsString() {
		return text.getText();
	}
	
    /*
     * Initialize the content of the VM args Text according to the
     * contents of the String theText parameter.  If the parameter 
     * is null, the Text object is initialized with "No Value".
     * 
     * @param theText the initial value of the VM args Text.
     */
	protected void initializeVMArgsString(String theText) {
		// A null value shows the literal text No Value, which performOk would then save as the
		// arguments; otherwise the value is shown with surrounding whitespace removed.
		String textVal = theText != null ? theText.trim() : "No Value";
		text.setText(textVal);

	}
	
	/**
	 * Return the VMInfo with the given name, or <code>null</code>
	 * if none.
	 */
	private VMInfo getVMStandin(String vmName) {
		// Linear scan by exact, case-sensitive name; the first match is returned.
		Iterator iterator= getVMInfos().iterator();
		while (iterator.hasNext()) {
			VMInfo vmStandin= (VMInfo) iterator.next();
			if (vmStandin.getName().equals(vmName))
				return vmStandin;
		}
		return null;
	}
	
	public boolean isDuplicateName(IVMInstallType installType, String theName) {
		// Only the name is checked, against the combo's current items; installType is not
		// consulted, so a name held by a VM of any type counts.
		if (getVMNameIndex(theName) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Initializes the contents of the combo box and selects the given JVM.
	 */
	protected void initializeJREComboBox(String vmInstallId) {
		// INIT_MODE keeps vmAdded out while the list is rebuilt; the finally block restores
		// RUN_MODE even if a step throws.
		mode = INIT_MODE;
		try {
			initVMInfo();
			populateJREComboBox();
			selectJREComboBoxEntry(vmInstallId);
		} finally {
			mode= RUN_MODE;
		}
	}
	
	/**
	 * Call back when the JRE combo box selection is modified
	 */
	protected void handleJREComboBoxModified() {
		updateJDKNameFromSelection();
	}
	
	protected void updateJDKNameFromSelection() {
		int index = fJRECombo.getSelectionIndex();
		// getSelectionIndex is -1 when nothing is selected, which gives a null jdkName, and a null
		// name counts as valid.
		jdkName = index >= 0 ? fJRECombo.getItem(index) : null;
		
		//Finally, check to see that the selected VM is a full JDK.
		if (jdkName != null && !JavaVMUtility.vmIsFullJDK(jdkName)) {
			setErrorMessage(WeblogicLauncherPlugin.getInstance().getResourceString("WeblogicLauncherJVMPreferencePage_error_fulljdkneeded"));
			// An invalid page keeps the dialog from accepting it until a full JDK is chosen.
			setValid(false);
		} else {
			setErrorMessage(null);
			setValid(true);
		}
	}
	
	/**
	 * Call back when the JRE add button is selected.
	 */
	protected void handleJREAddButtonSelected(Composite theWidget) {
		// The VM the wizard adds goes to vmAdded while still in VM_ADDING_MODE, so it is also selected in the combo.
		mode = VM_ADDING_MODE;
		try {
			AddStandardVMInstallWizard wizard = new AddStandardVMInstallWizard(
					JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType").getVMInstalls());
			wizard.setWindowTitle(
					WeblogicLauncherPlugin.getInstance().getResourceString("WeblogicLauncherJVMPreferencePage_dialog_addjvm_title"));
			WizardDialog dialog = new WizardDialog(SWTUtil.getShell(theWidget), wizard);
			// open blocks until the wizard closes, and only OK passes the new VM on.
			if (dialog.open() == Window.OK)
				vmAdded(wizard.getResult());
		} finally {
			mode = RUN_MODE;
		}
	}
	
	protected void populateJREComboBox() {
		List vmNames= new ArrayList();
		// A null default becomes the empty string, which is then left out of the list.
		defaultVMName = constructDefaultJREName(defaultVMName);
		if (defaultVMName.length() > 0)
			vmNames.add(defaultVMName);
		Iterator iterator= getVMInfos().iterator();
		while (iterator.hasNext()) {
			VMInfo standin= (VMInfo) iterator.next();
			String vmName= standin.getName();
			if (defaultVMName != null && defaultVMName.equals(vmName))
				continue;
			vmNames.add(vmName);
		}
		// Example: default jdk5 and infos jdk5, jre6, jdk4 give jdk5, jre6, jdk4 (the loop skips
		// the default, so it appears once), sorted to jdk4, jdk5, jre6 by case-sensitive string
		// order.
		Collections.sort(vmNames);
		fJRECombo.setItems((String[]) vmNames.toArray(new String[vmNames.size()]));
	}
	
	protected void selectJREComboBoxEntry(String theJDKName) {
		String searchName= theJDKName;
		// A null or blank name falls back to the default VM's name; when that is empty or not
		// listed, getVMNameIndex gives -1.
		if ((searchName == null) || (searchName.trim().length() == 0))
			searchName= defaultVMName;
		int index = getVMNameIndex(searchName);
		fJRECombo.select(index);
		// jdkName and validity follow what the combo actually selected, not the name that was
		// requested.
		updateJDKNameFromSelection();
	}
	
	protected int getVMNameIndex(String searchVMName) {
		// Searches the displayed names, so the result lines up with combo indexes; -1 means not
		// found.
		String vmNames[] = fJRECombo.getItems();
		for (int i=0; i < vmNames.length; i++) {
			if (vmNames[i].equals(searchVMName)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same exact-name scan as getVMStandin; used by vmAdded, vmRemoved and the one-argument
	 * isDuplicateName.
	 */
	protected VMInfo getVMInfoNamed(String theName) {
		VMInfo result = null;
		Iterator iter = getVMInfos().iterator();
		while (iter.hasNext()) {
			VMInfo info = (VMInfo) iter.next();
			if (info.getName().equals(theName)) {
				result = info;
				break;
			}
		}
		return result;
	}
	
	protected void clearJREComboBoxEntry() {
		fJRECombo.deselectAll();
	}
	
	private void initVMInfo() {
		vmTypes = JavaRuntime.getVMInstallTypes();
		IVMInstall defaultVM= JavaRuntime.getDefaultVMInstall();
		defaultVMName= (defaultVM != null ? defaultVM.getName() : null);
		vmInfos= new ArrayList();
		// The default VM is added first and then skipped by name in the per-type loop, so it is
		// listed once.
		if (defaultVM != null && defaultVM.getName() != null) {
			vmInfos.add(new VMInfo(defaultVM));
		}
		for (int i= 0; i < vmTypes.length; i++) {
			IVMInstall[] vmInstalls= vmTypes[i].getVMInstalls();
			for (int j= 0; j < vmInstalls.length; j++) {
				if (defaultVMName != null && defaultVMName.equals(vmInstalls[j].getName()))
					continue;
				vmInfos.add(new VMInfo(vmInstalls[j]));
			}
		}
	}
	
	public void defaultVMInstallChanged(IVMInstall previous, IVMInstall current) {
		  System.out.println("Default VM Changed");
	}

	
	public void vmChanged(PropertyChangeEvent event) {
	}
	
	protected List getVMInfos() {
		return vmInfos;
	}

	public void vmAdded(IVMInstall theVMInstall) {
		// Ignored while initializing, since initVMInfo is already reading every install.
		if (mode == INIT_MODE) {
			return;
		}
		IVMInstall vmInstall= theVMInstall;
		// A standin from the wizard is turned into a real install before its name is read.
		if (vmInstall instanceof VMStandin) {
			vmInstall= ((VMStandin) vmInstall).convertToRealVM();
		}
		if (vmInstall.getName() == null) {
			return;
		}
		VMInfo vmInfo = getVMInfoNamed(vmInstall.getName());
		// Names are the key: a VM whose name is already listed is not added a second time.
		if (vmInfo != null) {
			//Already in the list.  Ignore.
			return;
		}
		vmInfo= new VMInfo(vmInstall);
		vmInfos.add(vmInfo);
		populateJREComboBox();
		// Only an add started from this page's button selects the new VM; other adds just relist
		// it.
		if (mode == VM_ADDING_MODE) {
			selectJREComboBoxEntry(vmInstall.getName());
		}
	}
	
	public void vmRemoved(IVMInstall theVMInstall) {
		VMInfo vmInfo = getVMInfoNamed(theVMInstall.getName());
		if (vmInfo == null)
			return;
		// Read before the list is rebuilt so the same name can be reselected afterwards.
		String selectedName = fJRECombo.getText();
		vmInfos.remove(vmInfo);
		populateJREComboBox();
		// The selected VM stays selected; if it was the removed one, nothing is selected and
		// jdkName is null.
		selectJREComboBoxEntry(selectedName);
	}


	protected String constructDefaultJREName(String theName) {
		// null maps to EMPTY_STRING, so callers can test the length without a null check.
		return theName != null ? theName.trim() : EMPTY_STRING;
	}
	
	/*
	 * Holds the id, name and install type name of a VM install.
	 */
	public static class VMInfo{
		public String id;
		public String name;
		public String type;
		
		/**
		 * Takes the id, name and type name from the install when constructed; the setters can
		 * change them later.
		 */
		public VMInfo(IVMInstall theVMInstall) {
			id = theVMInstall.getId();
			name = theVMInstall.getName();
			type = theVMInstall.getVMInstallType().getName();
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}
		
	}

	public boolean isDuplicateName(String name) {
		// Checks the VMInfo list, not the combo items used by the two-argument overload.
		if (getVMInfoNamed(name) != null) {
			return true;
		}
		return false;
	}

}
