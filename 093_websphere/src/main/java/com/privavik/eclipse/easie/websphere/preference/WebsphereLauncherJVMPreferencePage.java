/*
 * Lets the user pick the Java runtime for the server launcher and enter extra VM arguments, saving
 * both to this plugin's preference store when OK is pressed. createContents reads the stored
 * runtime name, and initVMInfo copies each installed VM into a list of VMInfo snapshots with the
 * workspace default first. populateJREComboBox turns that list into sorted combo items, and
 * selectJREComboBoxEntry picks the stored or default name. Selection changes go through
 * updateJDKNameFromSelection, which keeps jdkName in step with the combo and marks the page
 * invalid when the chosen runtime is not a full JDK. The add button runs a wizard whose result
 * goes through vmAdded, and the mode field tells vmAdded whether to ignore the VM, add it, or add
 * and select it.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.ui.wizard.AddStandardVMInstallWizard;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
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

public class WebsphereLauncherJVMPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage, IAddVMDialogRequestor,
        IVMInstallChangedListener {

    /**
     * vmAdded was called from outside both flows below, so it adds the VM and rebuilds the list
     * without selecting it.
     */
    private static final int RUN_MODE = 0;

    /**
     * Set while the list is first built; vmAdded returns at once in this mode.
     */
    private static final int INIT_MODE = 1;

    /**
     * Set while the add wizard runs; vmAdded then also selects the newly added VM.
     */
    private static final int VM_ADDING_MODE = 2;

    /**
     * Tells vmAdded which flow it is running in. Both flows that change it restore RUN_MODE in a
     * finally block, even after an early return or an exception.
     */
    private int mode = RUN_MODE;

    private boolean registered;

    protected Label fJRELabel;

    protected Combo fJRECombo;

    protected Button fJREAddButton;

    /**
     * Multi-line editor for extra VM arguments. performOk reads it directly, so it must already
     * exist when performOk runs.
     */
    private Text text;

    // The list of installed JRE types.
    protected IVMInstallType[] vmTypes;

    // The current list of all JRE VMs.
    protected List vmInfos;

    // The name of the default JVM (if any).
    protected String defaultVMName;

    // The name of the selected JDK
    protected String jdkName;

    protected static final String EMPTY_STRING = "";

    /**
     * Binds the page to the same plugin store that performOk writes through getPlugin.
     */
    public WebsphereLauncherJVMPreferencePage() {
        setPreferenceStore(WebsphereLauncherPlugin.getInstance()
                .getPreferenceStore());
    }

    public void init(IWorkbench workbench) {
        vU.B__111164asdlkfjw2asl_23(true, true);
    }

    protected Control createContents(Composite parent) {
        WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();
        Composite topComp = new Composite(parent, SWT.NONE);
        GridLayout topLayout = new GridLayout();
        // Two columns: the combo takes the first and the add button the second, and every other
        // row spans both.
        topLayout.numColumns = 2;
        topLayout.marginHeight = 0;
        topLayout.marginWidth = 0;
        topComp.setLayout(topLayout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        topComp.setLayoutData(gd);
        SWTUtil.createVerticalSpacer(topComp, 2);

        fJRELabel = new Label(topComp, SWT.NONE);
        fJRELabel.setText(WebsphereLauncherPlugin.getInstance()
                .getResourceString("prompt.jdkInstallationName"));
        gd = new GridData();
        gd.horizontalSpan = 2;
        fJRELabel.setLayoutData(gd);

        fJRECombo = new Combo(topComp, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        fJRECombo.setLayoutData(gd);

        // The stored name is read and selected before the modify listener is attached. The initial
        // jdkName and validity are therefore set by selectJREComboBoxEntry itself, not by the
        // listener.
        jdkName = ServerPreferencesUtils
                .getJDKInstallationName(getPreferenceStore());
        initializeJREComboBox(jdkName);
        fJRECombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                handleJREComboBoxModified();
            }
        });
        fJREAddButton = SWTUtil.createPushButton(topComp, plugin
                .getResourceString("prompt.addjdk"), null);
        fJREAddButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                handleJREAddButtonSelected(parent);
            }
        });
        gd = new GridData();
        gd.horizontalAlignment = GridData.BEGINNING;
        fJREAddButton.setLayoutData(gd);

        Label vmLabel = new Label(topComp, SWT.NONE);
        vmLabel.setText(plugin.getResourceString("prompt.optvmargs"));
        gd = new GridData();
        gd.horizontalSpan = 2;
        vmLabel.setLayoutData(gd);

        text = new Text(topComp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        // The stored arguments are shown trimmed; for example, ' -Xmx512m ' appears as '-Xmx512m'.
        initializeVMArgsString(getPlugin().getPreferenceStore().getString(
                "OPT_VM_ARGS"));

        GridData gdX = new GridData();
        gdX.horizontalAlignment = GridData.FILL;
        gdX.horizontalSpan = 2;
        gdX.grabExcessHorizontalSpace = true;
        // heightHint gives the editor about 100 pixels of height, and input is capped at 4000
        // characters.
        gdX.heightHint = 100;
        text.setLayoutData(gdX);
        text.setTextLimit(4000);

        Group noteGroup = new Group(topComp, SWT.NONE);
        noteGroup.setText(plugin.getResourceString("msg.user.jmvconfig.label"));
        GridLayout noteGroupLayout = new GridLayout();
        noteGroupLayout.numColumns = 1;
        noteGroupLayout.marginHeight = 10;
        noteGroupLayout.marginWidth = 5;
        noteGroup.setLayout(noteGroupLayout);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.CENTER;
        gd.horizontalSpan = 2;
        noteGroup.setLayoutData(gd);

        Label noteLabel = new Label(noteGroup, SWT.NONE);
        noteLabel.setText(plugin.getResourceString("msg.user.jvmconfig.text"));
        gd = new GridData();
        gd.horizontalSpan = 1;
        noteLabel.setLayoutData(gd);

        return topComp;
    }

    public boolean performOk() {
        // jdkName is null when the combo has no selection. In that case the key is reset to its
        // default instead of being given a value.
        if (jdkName != null)
            getPlugin().getPreferenceStore().setValue(
                    "JDK_INSTALLATION_NAME", jdkName);
        else
            getPlugin().getPreferenceStore().setToDefault(
                    "JDK_INSTALLATION_NAME");

        if (getVMArgsString() != null)
            getPlugin().getPreferenceStore().setValue(
                    "OPT_VM_ARGS", getVMArgsString());
        else
            getPlugin().getPreferenceStore().setToDefault(
                    "OPT_VM_ARGS");

        // Writes the store out so the choice persists. Returning true lets the dialog close.
        getPlugin().savePluginPreferences();
        return true;
    }

    public WebsphereLauncherPlugin getPlugin() {
        return WebsphereLauncherPlugin.getInstance();
    }

    public String getVMArgsString() {
        return text.getText();
    }

    /**
     * A null value shows placeholder text; anything else is trimmed, so ' -Xms64m ' becomes
     * '-Xms64m'.
     */
    protected void initializeVMArgsString(String theText) {
        String textVal = "No Value";
        if (theText != null)
            textVal = theText.trim();
        text.setText(textVal);
    }

    private VMInfo getVMStandin(String vmName) {
        for (Iterator iterator = getVMInfos().iterator(); iterator.hasNext();) {
            VMInfo vmStandin = (VMInfo) iterator.next();
            if (vmStandin.getName().equals(vmName))
                return vmStandin;
        }
        return null;
    }

    /**
     * Unlike the one-argument overload at the end, this checks the combo items rather than the
     * VMInfo list, and the install type is not consulted.
     */
    public boolean isDuplicateName(IVMInstallType installType, String theName) {
        // A name is a duplicate if it is already listed in the combo box.
        if (getVMNameIndex(theName) >= 0)
            return true;
        return false;
    }

    /**
     * Snapshots the installs, rebuilds the items, then selects. mode is INIT_MODE throughout, so a
     * vmAdded callback arriving meanwhile is ignored, and RUN_MODE comes back even if a step
     * throws.
     */
    protected void initializeJREComboBox(String vmInstallId) {
        mode = WebsphereLauncherJVMPreferencePage.INIT_MODE;
        try {
            initVMInfo();
            populateJREComboBox();
            selectJREComboBoxEntry(vmInstallId);
        } finally {
            mode = WebsphereLauncherJVMPreferencePage.RUN_MODE;
        }
    }

    protected void handleJREComboBoxModified() {
        updateJDKNameFromSelection();
    }

    protected void updateJDKNameFromSelection() {
        // getSelectionIndex is -1 when nothing is selected. jdkName then becomes null and the page
        // stays valid, so performOk resets the stored name to its default.
        int index = fJRECombo.getSelectionIndex();
        jdkName = index >= 0 ? fJRECombo.getItem(index) : null;
        // A selected name that JavaVMUtility does not report as a full JDK marks the page invalid
        // and shows an error. Any other outcome clears the error.
        if (jdkName != null && !JavaVMUtility.vmIsFullJDK(jdkName)) {
            setErrorMessage(WebsphereLauncherPlugin.getInstance()
                    .getResourceString(
                            "WebsphereLauncherJVMPreferencePage_error_fulljdkneeded"));
            setValid(false);
        } else {
            setErrorMessage(null);
            setValid(true);
        }
    }

    protected void handleJREAddButtonSelected(Composite theWidget) {
        mode = WebsphereLauncherJVMPreferencePage.VM_ADDING_MODE;

        try {
            // Only installs of the standard VM type, looked up by its type id, are handed to the
            // wizard.
            IVMInstall[] installs = JavaRuntime.getVMInstallType(
                    "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType")
                    .getVMInstalls();
            AddStandardVMInstallWizard wizard = new AddStandardVMInstallWizard(
                    installs);
            wizard.setWindowTitle(WebsphereLauncherPlugin.getInstance()
                    .getResourceString(
                            "WebsphereLauncherJVMPreferencePage_dialog_addjvm_title"));
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            // Cancel returns early, and the finally block still restores RUN_MODE.
            if (dialog.open() != Dialog.OK) {
                return;
            }
            // mode is still VM_ADDING_MODE here, so vmAdded also selects the new VM, which
            // revalidates the page.
            vmAdded(wizard.getResult());
        } finally {
            mode = WebsphereLauncherJVMPreferencePage.RUN_MODE;
        }
    }

    protected void populateJREComboBox() {

        List vmNames = new ArrayList();

        // Turns the default name into a trimmed string that is never null. An empty result means
        // no default entry is added.
        defaultVMName = constructDefaultJREName(defaultVMName);
        if (defaultVMName.length() > 0) {
            vmNames.add(defaultVMName);
        }

        // The default name is already in the list, so any install with the same name is skipped to
        // keep it from appearing twice.
        for (Iterator iterator = getVMInfos().iterator(); iterator.hasNext();) {
            VMInfo standin = (VMInfo) iterator.next();
            String vmName = standin.getName();

            if (defaultVMName != null && defaultVMName.equals(vmName)) {
                continue;
            }
            vmNames.add(vmName);
        }

        // Sort the list alphabetically.
        Collections.sort(vmNames);
        // Sorting happens after the default is added, so the default is placed alphabetically
        // rather than first. For example, default 'jdk8' with others 'ibm6' and 'jre7' gives ibm6,
        // jdk8, jre7.
        fJRECombo
                .setItems((String[]) vmNames.toArray(new String[vmNames.size()]));
    }

    protected void selectJREComboBoxEntry(String theJDKName) {
        String searchName = theJDKName;
        // A null or blank name falls back to the default VM name, so a stored empty name selects
        // the workspace default.
        if ((searchName == null) || (searchName.trim().length() == 0)) {
            searchName = defaultVMName;
        }
        // An unknown name gives -1, which Combo.select ignores. The selection read next is then
        // whatever the combo still holds.
        int index = getVMNameIndex(searchName);
        fJRECombo.select(index);

        // Reads the selection back so that jdkName and page validity match what the combo shows.
        updateJDKNameFromSelection();
    }

    /**
     * Exact, case-sensitive match against the combo items; returns the first matching index, or
     * -1.
     */
    protected int getVMNameIndex(String searchVMName) {
        String vmNames[] = fJRECombo.getItems();
        for (int i = 0; i < vmNames.length; i++) {
            if (vmNames[i].equals(searchVMName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first VMInfo whose name equals theName, or null if there is none.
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

    protected void clearJREComboBoxEntry() {
        fJRECombo.deselectAll();
    }

    private void initVMInfo() {
        // Collect the VMs
        vmTypes = JavaRuntime.getVMInstallTypes();
        // The workspace default VM, if any, goes first in vmInfos, and the loop below skips
        // installs that share its name.
        IVMInstall defaultVM = JavaRuntime.getDefaultVMInstall();
        defaultVMName = null;
        if (defaultVM != null) {
            defaultVMName = defaultVM.getName();
        }
        // Rebuilt from scratch on each call, so entries added or removed through vmAdded or
        // vmRemoved are replaced by the current installs.
        vmInfos = new ArrayList();

        // A default VM with a null name is left out, and defaultVMName stays null, so the loop
        // below skips no install.
        if ((defaultVM != null) && (defaultVM.getName() != null)) {
            vmInfos.add(new VMInfo(defaultVM));
        }

        for (int i = 0; i < vmTypes.length; i++) {
            IVMInstall vmInstalls[] = vmTypes[i].getVMInstalls();

            for (int j = 0; j < vmInstalls.length; j++) {
                if (defaultVMName == null
                        || !defaultVMName.equals(vmInstalls[j].getName())) {
                    vmInfos.add(new VMInfo(vmInstalls[j]));
                }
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

    /*
     * (non-Javadoc)
     * 
     * @see IAddVMDialogRequestor#vmAdded(IVMInstall)
     */
    public void vmAdded(IVMInstall theVMInstall) {
        if (mode == WebsphereLauncherJVMPreferencePage.INIT_MODE) {
            // Make sure we don't get called by a VM that we just added during
            // initialization.
            return;
        }

        IVMInstall vmInstall = theVMInstall;
        // A standin from the wizard is first converted into a real VM install, so the stored name
        // and id come from that install.
        if (vmInstall instanceof VMStandin) {
            vmInstall = ((VMStandin) vmInstall).convertToRealVM();
        }

        // Installs with no name, or with a name already in vmInfos, are ignored. This leaves at
        // most one entry per name added this way.
        if (vmInstall.getName() == null)
            return;
        VMInfo vmInfo = getVMInfoNamed(vmInstall.getName());
        if (vmInfo != null)
            return;
        vmInfo = new VMInfo(vmInstall);
        vmInfos.add(vmInfo);
        // The combo is rebuilt from vmInfos, and only the add-button flow selects the new entry.
        populateJREComboBox();
        if (mode == WebsphereLauncherJVMPreferencePage.VM_ADDING_MODE)
            selectJREComboBoxEntry(vmInstall.getName());
    }

    public void vmRemoved(IVMInstall theVMInstall) {

        VMInfo vmInfo = getVMInfoNamed(theVMInstall.getName());
        if (vmInfo == null)
            return;

        // The current text is saved before the list is rebuilt and selected again afterwards. If
        // the removed VM was the selected one, its name is no longer found and the index is -1.
        String selectedName = fJRECombo.getText();
        vmInfos.remove(vmInfo);
        populateJREComboBox();

        selectJREComboBoxEntry(selectedName);
    }

    // Replace null with an empty string

    protected String constructDefaultJREName(String theName) {
        // For example, ' jdk8 ' gives 'jdk8', and null gives the empty string.
        String defaultVMNameForList = EMPTY_STRING;
        if (theName != null) {
            defaultVMNameForList = theName.trim();
        }
        return defaultVMNameForList;
    }

    /**
     * Copies the id, name and install type name from an install when it is constructed. Later
     * changes to that install are not reflected here.
     */
    public static class VMInfo {
        public String id;

        public String name;

        public String type;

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

    /**
     * Checks the VMInfo list rather than the combo items, so it compares names exactly as the
     * installs reported them, untrimmed.
     */
    public boolean isDuplicateName(String name) {
        if (getVMInfoNamed(name) != null)
            return true;
        return false;
    }
}
