/*
 * Lets a preference page pick one installed Java VM from a read-only combo and stores the selected
 * VM's encoded install path as a string preference. A cached list of VMInfo snapshots backs both
 * the combo items and every name-to-path lookup. That list is built lazily from JavaRuntime, with
 * the default VM first, and can be limited to JDKs. Selection events, loading and storing
 * translate between the names the combo shows and the path string held in fValue. The add button
 * runs a wizard and passes its result to vmAdded, which persists JRE settings for standins,
 * rebuilds the list and refreshes the combo; a mode field makes vmAdded ignore calls while the
 * list is being rebuilt.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.JavaVMUIUtility;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.wizard.AddStandardVMInstallWizard;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.debug.ui.jres.JREsUpdater;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class JDKFieldEditor extends FieldEditor {
	/**
	 * True when the cached list already holds an entry with this name; with jdkOnly set, a non-JDK
	 * install of that name is not in the list and so does not count.
	 */
	public boolean isDuplicateName(String name) {
		if (getVMInfoNamed(name) != null)
			return true;
		else
			return false;
	}

	public void vmAdded(IVMInstall theVMInstall) {
		// Ignored while initializeJREComboBox is rebuilding the list and combo.
		if (mode == INIT_MODE)
			return;

		IVMInstall vmInstall = theVMInstall;
		// A standin is first turned into a real install; then every install of every type,
		// together with the current default, is handed to JREsUpdater so the JRE settings are
		// persisted.
		if (vmInstall instanceof VMStandin) {
			vmInstall = ((VMStandin) vmInstall).convertToRealVM();

			// persist the updated JRE settings
			JREsUpdater updater = new JREsUpdater();
			IVMInstall def = JavaRuntime.getDefaultVMInstall();
			Collection fOriginalVMs = new LinkedList();
			IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
			for (int i = 0; i < types.length; i++) {
				IVMInstall[] vms = types[i].getVMInstalls();
				for (int j = 0; j < vms.length; j++) {
					fOriginalVMs.add(vms[j]);
				}
			}
			updater
					.updateJRESettings(
							(IVMInstall[]) fOriginalVMs
									.toArray(new IVMInstall[fOriginalVMs.size()]),
							def);
		}
		// Nameless installs cannot be looked up or shown by name, and an install whose name is
		// already listed is skipped, so this method adds no duplicate name.
		if (vmInstall.getName() == null)
			return;

		VMInfo vmInfo = getVMInfoNamed(vmInstall.getName());
		if (vmInfo != null)
			return;

		addVM(vmInstall);

		// The combo is rebuilt from a fresh scan of JavaRuntime and the new VM's name is selected,
		// which also updates fValue and fires a value change.
		initializeJREComboBox(vmInstall.getName());
		if (mode == VM_ADDING_MODE)
			selectJREComboBoxEntry(vmInstall.getName());
	}

	public void vmRemoved(IVMInstall theVMInstall) {
		VMInfo vmInfo = getVMInfoNamed(theVMInstall.getName());
		if (vmInfo == null) {
			return;
		}
		// The combo is repopulated from the shortened list. Entries are then matched by the
		// previously selected name.
		String selectedName = fCombo.getText();
		vmInfos.remove(vmInfo);
		populateJREComboBox();
		selectJREComboBoxEntry(selectedName);
	}

	/**
	 * Snapshot of one install's id, name, type name, encoded path and version; the fields are read
	 * once in the constructor.
	 */
	public static class VMInfo {

		private String id;
		private String name;
		private String type;
		private IPath path;
		private String version;
		private IVMInstall vmInstall;

		public VMInfo(IVMInstall theVMInstall) {
			this.id = theVMInstall.getId();
			this.name = theVMInstall.getName();
			this.type = theVMInstall.getVMInstallType().getName();
			// The encoded path is what the preference stores; getValueForName and
			// updateComboForValue convert between it and the name.
			this.path = JavaVMUIUtility.encode(theVMInstall);
			this.vmInstall = theVMInstall;
			if (theVMInstall instanceof IVMInstall2) {
				// version stays null for installs that are not IVMInstall2, and
				// getCurrentVMVersion then returns null.
				this.version = ((IVMInstall2) theVMInstall).getJavaVersion();
			}
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getType() {
			return this.type;
		}

		public IPath getPath() {
			return this.path;
		}

		public String getVersion() {
			return this.version;
		}

		public IVMInstall getVMInstall() {
			return this.vmInstall;
		}
	}

	/**
	 * RUN_MODE is the normal state, INIT_MODE makes vmAdded return at once, and VM_ADDING_MODE is
	 * set while the add wizard is open; handleJREAddButtonSelected and initializeJREComboBox each
	 * restore RUN_MODE in a finally block.
	 */
	private static final int RUN_MODE = 0;
	private static final int INIT_MODE = 1;
	private static final int VM_ADDING_MODE = 2;

	private int mode = RUN_MODE;

	protected IVMInstallType[] vmTypes;
	/**
	 * Built lazily by getVMInfos and replaced wholesale by initVMInfo; the default VM comes first,
	 * then the rest in install-type order.
	 */
	protected List vmInfos;
	protected String defaultVMName;

	private Button button;
	private Combo fCombo;
	/**
	 * The selected VM's encoded path as a string, an empty string when the selected name has no
	 * entry, or null, which doStore turns into a reset to the default.
	 */
	private String fValue;

	protected String jdkName;

	/**
	 * When true, addVM keeps only installs that JavaVMUIUtility.isJDK accepts.
	 */
	private final boolean jdkOnly;

	public JDKFieldEditor(String name, String labelText, Composite parent,
			boolean jdkOnly) {
		super();
		// jdkOnly must be set before createControl, because building the combo fills it through
		// addVM, which reads this flag.
		this.jdkOnly = jdkOnly;
		init(name, labelText);
		createControl(parent);
	}

	/*
	 * @see FieldEditor.adjustForNumColumns
	 */
	protected void adjustForNumColumns(int numColumns) {
		// One column is reserved for the add button. With 4 columns, numColumns1 is 3, the label
		// keeps 1 and the combo gets 2, so label, combo and button fill the row.
		int numColumns1 = numColumns - 1;
		if (numColumns1 > 1) {
			Control control = getLabelControl();
			int left = numColumns1;
			if (control != null) {
				((GridData) control.getLayoutData()).horizontalSpan = 1;
				left = left - 1;
			}
			((GridData) fCombo.getLayoutData()).horizontalSpan = left;
		} else {
			Control control = getLabelControl();
			if (control != null) {
				((GridData) control.getLayoutData()).horizontalSpan = 1;
			}
			((GridData) fCombo.getLayoutData()).horizontalSpan = 1;
		}
	}

	protected String constructDefaultJREName(String theName) {
		return theName != null ? theName.trim() : "";
	}

	/*
	 * @see FieldEditor.doFillIntoGrid
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// Same split as adjustForNumColumns: with 5 columns, numColumns1 is 4 and comboC is 3,
		// giving label 1, combo 3 and button 1; with 3 or fewer columns the combo spans 1.
		int numColumns1 = numColumns - 1;
		int comboC = 1;
		if (numColumns1 > 1) {
			comboC = numColumns1 - 1;
		}
		Control control = getLabelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		control.setLayoutData(gd);

		control = getComboBoxControl(parent);
		gd = new GridData();
		gd.horizontalSpan = comboC;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		control.setLayoutData(gd);
		control.setFont(parent.getFont());

		// Only creates the button; it gets no layout data here.
		control = getAddButton(parent);
	}

	/*
	 * @see FieldEditor.doLoad
	 */
	protected void doLoad() {
		// Selects the combo entry whose path matches the stored string, without firing a value
		// change.
		updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
	}

	/*
	 * @see FieldEditor.doLoadDefault
	 */
	protected void doLoadDefault() {
		updateComboForValue(getPreferenceStore().getDefaultString(
				getPreferenceName()));
	}

	/*
	 * @see FieldEditor.doStore
	 */
	protected void doStore() {
		// A null value resets the key to its default; an empty string from an unknown name is
		// stored as it is.
		if (fValue == null) {
			getPreferenceStore().setToDefault(getPreferenceName());
			return;
		}
		getPreferenceStore().setValue(getPreferenceName(), fValue);
	}

	/**
	 * Returns this field editor's button control.
	 * 
	 * @param parent
	 *            the parent control
	 * @return the button control
	 */
	protected Button getAddButton(Composite parent) {
		// Created once and reused, so repeated grid fills return the same button.
		if (button == null) {
			button = new Button(parent, SWT.NONE);
			button.setFont(parent.getFont());

			button.setText(Messages.JDKFieldEditor_button_add_label);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleJREAddButtonSelected(e.widget);
				}
			});
		}
		return button;
	}

	private Combo getComboBoxControl(Composite parent) {
		if (fCombo == null) {
			// Read-only, so the text is always one of the items or empty, which is what lets later
			// lookups go through fCombo.getText().
			fCombo = new Combo(parent, SWT.READ_ONLY);
			fCombo.setFont(parent.getFont());
			fCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					// Each selection maps the shown name back to its encoded path and reports the
					// change as the editor's VALUE property.
					String oldValue = fValue;
					String name = fCombo.getText();
					fValue = getValueForName(name);
					setPresentsDefaultValue(false);
					fireValueChanged(VALUE, oldValue, fValue);
				}
			});
			// Names are added in vmInfos order, default VM first and unsorted. updateComboForValue
			// selects by name, so it does not depend on this order.
			fillJDKs(fCombo);
		}
		return fCombo;
	}

	private void fillJDKs(Combo combo) {
		List infos = getVMInfos();
		String[] names = new String[infos.size()];
		int ind = 0;
		for (Iterator i = infos.iterator(); i.hasNext();) {
			VMInfo info = (VMInfo) i.next();
			names[ind++] = info.getName();
		}
		combo.setItems(names);
	}

	/*
	 * @see FieldEditor.getNumberOfControls
	 * 
	 * Three controls: a label, a combo, and add button
	 */
	public int getNumberOfControls() {
		return 3;
	}

	/**
	 * Returns the encoded path string for a listed name, or an empty string when no entry matches,
	 * including for a null name.
	 */
	private String getValueForName(String name) {
		VMInfo infoNamed = getVMInfoNamed(name);
		if (infoNamed != null)
			return infoNamed.getPath().toString();
		else
			return ""; //$NON-NLS-1$
	}

	protected String getCurrentVMVersion() {
		VMInfo infoNamed = getVMInfoNamed(fCombo.getText());
		return infoNamed != null ? infoNamed.getVersion() : null;
	}

	protected boolean isCurrentVMJDK() {
		VMInfo infoNamed = getVMInfoNamed(fCombo.getText());
		return infoNamed != null ? JavaVMUIUtility.isJDK(infoNamed
				.getVMInstall()) : false;
	}

	/**
	 * Linear scan returning the first entry with an equal name in list order, or null when none
	 * matches.
	 */
	protected VMInfo getVMInfoNamed(String theName) {
		VMInfo result = null;
		for (Iterator iter = getVMInfos().iterator(); iter.hasNext();) {
			VMInfo info = (VMInfo) iter.next();
			if (info.getName().equals(theName)) {
				result = info;
				break;
			}
		}
		return result;
	}

	protected List getVMInfos() {
		// The first lookup triggers the scan of JavaRuntime, so any method that reads the list may
		// be the one that builds it.
		if (vmInfos == null) {
			initVMInfo();
		}
		return vmInfos;
	}

	/**
	 * Searches the combo's items rather than vmInfos, because populateJREComboBox sorts the combo
	 * and its indices stop matching the list; returns -1 when the name is absent, an index that
	 * SWT's select ignores.
	 */
	protected int getVMNameIndex(String searchVMName) {
		String[] vmNames = fCombo.getItems();
		for (int i = 0; i < vmNames.length; i++) {
			if (vmNames[i].equals(searchVMName))
				return i;
		}
		return -1;
	}

	protected void handleJREAddButtonSelected(Widget theWidget) {
		// VM_ADDING_MODE lasts for the wizard; the finally block restores RUN_MODE on OK, on
		// cancel or on an exception.
		mode = VM_ADDING_MODE;
		try {
			IVMInstall[] installs = JavaRuntime.getVMInstallType(
					"org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType").getVMInstalls(); //$NON-NLS-1$
			AddStandardVMInstallWizard wizard = new AddStandardVMInstallWizard(
					installs);
			wizard.setWindowTitle(Messages.JDKFieldEditor_title_add_jvm_dialog);
			WizardDialog dialog = new WizardDialog(getPage().getShell(), wizard);
			// On cancel nothing changes; on OK the wizard's result goes through vmAdded.
			if (dialog.open() != Window.OK)
				return;

			vmAdded(wizard.getResult());
		} finally {
			mode = RUN_MODE;
		}
	}

	protected void initializeJREComboBox(String vmInstallId) {
		// INIT_MODE makes vmAdded ignore calls during the rebuild.
		mode = INIT_MODE;
		try {
			// Discards the cached list and rescans, so the combo shows JavaRuntime's current
			// installs.
			initVMInfo();
			populateJREComboBox();

			selectJREComboBoxEntry(vmInstallId);
		} finally {
			mode = RUN_MODE;
		}
	}

	private void initVMInfo() {
		// initialize vmTypes
		vmTypes = JavaRuntime.getVMInstallTypes();
		IVMInstall defaultVM = JavaRuntime.getDefaultVMInstall();
		defaultVMName = (defaultVM != null) ? defaultVM.getName() : null;
		vmInfos = new ArrayList();

		// populate the VM infos with the default first
		if (defaultVM != null && defaultVM.getName() != null) {
			addVM(defaultVM);
		}

		// Example: a default VM "jdk8" plus installs "jdk8" and "jdk11" gives the list jdk8,
		// jdk11, because any install sharing the default's name is skipped here.
		for (int i = 0; i < vmTypes.length; i++) {
			IVMInstall[] vmInstalls = vmTypes[i].getVMInstalls();
			for (int j = 0; j < vmInstalls.length; j++) {
				if (defaultVMName == null
						|| !defaultVMName.equals(vmInstalls[j].getName()))
					addVM(vmInstalls[j]);
			}
		}

	}

	private void addVM(IVMInstall vm) {
		// The jdkOnly filter is applied here, so every addition this class makes to the list
		// honours it, including those from vmAdded.
		if (!jdkOnly || JavaVMUIUtility.isJDK(vm))
			vmInfos.add(new VMInfo(vm));
	}

	protected void populateJREComboBox() {
		List vmNames = new ArrayList();
		for (Iterator iterator = getVMInfos().iterator(); iterator.hasNext();) {
			VMInfo standin = (VMInfo) iterator.next();
			String vmName = standin.getName();
			vmNames.add(vmName);
		}
		// Natural, case-sensitive String order, so the combo order differs from the vmInfos order.
		Collections.sort(vmNames);

		fCombo.setItems((String[]) vmNames.toArray(new String[vmNames.size()]));
	}

	protected void selectJREComboBoxEntry(String theJDKName) {
		String searchName = theJDKName;
		// A null or blank name selects the default VM's entry; if that name is absent too, the
		// index is -1 and the selection is left unchanged.
		if (searchName == null || searchName.trim().length() == 0) {
			searchName = defaultVMName;
		}
		int index = getVMNameIndex(searchName);
		fCombo.select(index);

		// Fires a VALUE change so listeners see the new path even when the user made no selection.
		String oldValue = fValue;
		fValue = getValueForName(theJDKName);
		setPresentsDefaultValue(false);
		fireValueChanged(VALUE, oldValue, fValue);
	}

	private void updateComboForValue(String value) {
		// fValue takes the value as given even when no entry matches, so a later store writes it
		// back unchanged.
		fValue = value;

		// we can only select a selection when the JRE
		// has a value on the preference store
		if (!Util.isNullOrEmpty(value)) {
			List infos = getVMInfos();

			for (Iterator i = infos.iterator(); i.hasNext();) {
				VMInfo info = (VMInfo) i.next();

				// Compares Path objects rather than raw strings.
				if (info.getPath().equals(new Path(value))) {
					fCombo.select(getVMNameIndex(info.getName()));
					break;
				}
			}
		}
	}

	protected void updateJDKNameFromSelection() {
		// No selection gives a null name and clears the error; a selected name that
		// JavaVMUIUtility.vmIsFullJDK rejects shows the full-JDK error on the page.
		int index = fCombo.getSelectionIndex();
		jdkName = (index >= 0 ? fCombo.getItem(index) : null);

		if (jdkName == null || JavaVMUIUtility.vmIsFullJDK(jdkName)) {
			getPage().setErrorMessage(null);
		} else {
			getPage().setErrorMessage(
					Messages.JDKFieldEditor_error_specify_full_jdk);
		}
	}

}
