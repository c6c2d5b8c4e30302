/*
 * Builds the single export page: a checklist of every profile from the profile model, select-all
 * and deselect-all buttons, a destination combo with recent-file history, a browse button and an
 * include-passwords checkbox. Every check change, selection change, button press or destination
 * edit re-runs validate, and updateStatus turns the result into page completeness, which the
 * wizard's canFinish reads. The page starts out incomplete even though all profiles are checked,
 * and stays that way until the first such event. After a successful export the wizard calls
 * storeRecentFiles, and the next page instance reloads that history from the same dialog settings.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.DriverListProvider;
import com.privavik.eclipse.sqlexplorer.utils.ImportExportUtils;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class ExportDriverProfileWizardPage extends WizardPage {

    private static final String PAGE_NAME = Messages.ExportDriverProfileWizardPage_name;

    private static final String PAGE_TITLE = Messages.ExportDriverProfileWizardPage_tiitle;

    /**
     * An empty Path used only as the receiver for isValidPath checks on the typed destination.
     */
    private static final Path PTEST = new Path(""); //$NON-NLS-1$

    private static final String FILE_EXTENSION = ".xml"; //$NON-NLS-1$

    /**
     * This is the key in the wizard's dialog settings under which the destination history array is
     * stored.
     */
    private static final String DESTINATION_FILE_NAMES = "ExportDriverProfileWizardPage.DESTINATION_FILE_NAMES";

    private ComboDialogField exportFileDF;

    private SelectionButtonDialogField browseDF;

    private SelectionButtonDialogField includePasswordDF;

    private CheckboxTableViewer driverList;

    private ButtonHandler buttonHandler = new ButtonHandler();

    private Button selectAllButton;

    private Button deselectAllButton;

    protected ExportDriverProfileWizardPage() {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(Messages.ExportDriverProfileWizardPage_description);
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout_2 = new GridLayout();
        container.setLayout(gridLayout_2);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite selectDriversToGroup = new Composite(container, SWT.NONE);
        GridData gd_selectDriversToGroup = new GridData(SWT.FILL, SWT.FILL,
                true, true);
        selectDriversToGroup.setLayoutData(gd_selectDriversToGroup);
        GridLayout gridLayout_3 = new GridLayout();
        gridLayout_3.numColumns = 3;
        selectDriversToGroup.setLayout(gridLayout_3);
        Label selectTheDriversLabel = new Label(selectDriversToGroup, SWT.NONE);
        GridData gd_selectTheDriversLabel = new GridData(SWT.FILL, SWT.CENTER,
                false, false, 3, 1);
        selectTheDriversLabel.setLayoutData(gd_selectTheDriversLabel);
        selectTheDriversLabel
                .setText(Messages.ExportDriverProfileWizardPage_select_driver_label);

        // The table spans two of the three grid columns, and the button column beside it fills the
        // third.
        driverList = CheckboxTableViewer.newCheckList(selectDriversToGroup,
                SWT.FULL_SELECTION | SWT.BORDER);
        driverList.getTable().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        Composite composite = new Composite(selectDriversToGroup, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.makeColumnsEqualWidth = true;
        composite.setLayout(gridLayout);
        selectAllButton = new Button(composite, SWT.NONE);
        selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
                false));
        selectAllButton.setText(Messages.ExportDriverProfileWizardPage_select_all_button_label);
        deselectAllButton = new Button(composite, SWT.NONE);
        deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                false, false));
        deselectAllButton.setText(Messages.ExportDriverProfileWizardPage_deselect_all_button_label);

        exportFileDF = new ComboDialogField(SWT.DROP_DOWN);
        exportFileDF.setLabelText(Messages.ExportDriverProfileWizardPage_export_file_df_label);
        exportFileDF.doFillIntoGrid(selectDriversToGroup, 3);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        exportFileDF.getComboControl(selectDriversToGroup).setLayoutData(gd);
        browseDF = new SelectionButtonDialogField(SWT.PUSH);
        browseDF.setLabelText(Messages.ImportDriverProfileWizardPage_button_browse);
        browseDF.doFillIntoGrid(selectDriversToGroup, 1);

        includePasswordDF = new SelectionButtonDialogField(SWT.CHECK);
        includePasswordDF
                .setLabelText(Messages.ExportDriverProfileWizardPage_include_password_button_label);
        includePasswordDF.doFillIntoGrid(selectDriversToGroup, 2);
        // Passwords are included by default, and the wizard reads this box through
        // isIncludewPasswords.
        includePasswordDF.setSelection(true);
        PlatformUI.getWorkbench().getSharedImages();
        // warning icon with a note about the password option
        PlatformSWTUtil.getIconComposite(
                selectDriversToGroup,
                3,
                100,
                10,
                "IMG_OBJS_WARN_TSK",
                Messages.ExportDriverProfileWizardPage_include_password_comment);

        setControl(container);
        // The page stays incomplete until validate runs on a user event, even with every profile
        // pre-checked.
        setPageComplete(false);

        setContentAndListeners();
    }

    private void setContentAndListeners() {

        DriverListProvider provider = new DriverListProvider();
        driverList.setContentProvider(provider);
        driverList.setLabelProvider(provider);

        // The input is the profile model's elements, and DriverListProvider serves as both content
        // and label provider for it.
        driverList.setInput(SQLExplorerPlugin.getDefault().getProfileModel()
                .getElements());
        // Every profile starts checked, so the no-selection error appears only after the user
        // unchecks all of them.
        driverList.setAllChecked(true);

        driverList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateStatus(validate());
            }
        });

        driverList.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                updateStatus(validate());
            }
        });

        selectAllButton.addSelectionListener(buttonHandler);
        deselectAllButton.addSelectionListener(buttonHandler);

        exportFileDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                updateStatus(validate());
            }
        });

        browseDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                // The browse button does not validate directly; setting the combo text from the
                // chosen file is what triggers validation through the combo's listener.
                selectFile();
            }
        });

        // This runs last so the combo already has its listener when the history is loaded into it.
        restoreRecentFiles();

    }

    /**
     * Up-date the status line and the OK button to reflect the given status
     * 
     * @param status
     *            Status to apply
     */
    private void updateStatus(IStatus status) {
        // Record the new status.
        setPageComplete(!status.matches(IStatus.ERROR));

        // status applied to the status line.
        StatusUtil.applyToStatusLine(this, status);
    }

    private void selectFile() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText(Messages.ExportDriverProfileWizardPage_select_file_dialog_title);
        String file = dialog.open();
        // A null result means the dialog was cancelled, and the combo keeps its current text.
        if (file != null) {
            exportFileDF.setText(file);
        }
    }

    /**
     * Returns the typed destination with ".xml" added in some cases. Empty text and text ending in
     * the separator are returned unchanged. Text with no dot gets the extension: "/tmp/out"
     * becomes "/tmp/out.xml". A dot before the last separator also gets it: "/tmp/a.b/out" becomes
     * "/tmp/a.b/out.xml". "/tmp/out.txt" and a bare "out.txt" are returned as typed.
     */
    public String getDestinationFile() {
        String destination = exportFileDF.getText();
        if (destination.length() != 0 && !destination.endsWith(File.separator)) {
            int dotIndex = destination.lastIndexOf('.');
            if (dotIndex != -1) {
                // the dot belongs to a directory name, not the file name
                int pathSepIndex = destination.lastIndexOf(File.separator);
                if (pathSepIndex != -1 && dotIndex < pathSepIndex) {
                    destination += FILE_EXTENSION;
                }
            } else {
                // assumes data file
                destination += FILE_EXTENSION;
            }

        }
        return destination;
    }

    public Object[] getSelectedProfiles() {
        // These are the checked profile objects from the model input, and the wizard casts each
        // one to IConnectionProfile.
        return driverList.getCheckedElements();
    }

    /**
     * Handles change events of all buttons
     */
    private class ButtonHandler extends SelectionAdapter {
        public void widgetSelected(SelectionEvent evt) {
            // Both buttons share this handler: everything is checked when the event came from the
            // select-all button and unchecked otherwise.
            driverList.setAllChecked(evt.widget == selectAllButton);
            updateStatus(validate());
        }
    }

    /**
     * Validates page and up-dates status
     */
    private IStatus validate() {
        // The checks run in order and the first failure wins: no checked profile, then empty
        // destination text, then the file checks on the derived name with its extension.
        if (driverList.getCheckedElements() == null
                || driverList.getCheckedElements().length == 0) {
            return new StatusInfo(
                    IStatus.ERROR,
                    Messages.ExportDriverProfileWizardPage_no_driver_selected_error_message);
        }

        if (Util.isNullOrEmpty(exportFileDF.getText())) {
            return new StatusInfo(
                    IStatus.ERROR,
                    Messages.ExportDriverProfileWizardPage_no_destination_file_error_message);
        }
        // The derived name is checked rather than the raw text, so "/tmp/out" is tested as
        // "/tmp/out.xml".
        return ensureTargetFileIsValid(getDestinationFile());

    }

    protected void storeRecentFiles() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            // The current destination is merged into the stored array by
            // ImportExportUtils.addToHistory, starting from an empty array when nothing is stored
            // yet.
            String[] fileNames = settings.getArray(DESTINATION_FILE_NAMES);
            if (fileNames == null) {
                fileNames = new String[0];
            }
            fileNames = ImportExportUtils.addToHistory(fileNames,
                    getDestinationFile());
            settings.put(DESTINATION_FILE_NAMES, fileNames);
        }
    }

    private void restoreRecentFiles() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String[] fileNames = settings.getArray(DESTINATION_FILE_NAMES);
            if (fileNames == null || fileNames.length == 0) {
                return;
            }
            // The first stored entry is preselected as the destination, and nothing changes when
            // the history is missing or empty.
            exportFileDF.setItems(fileNames);
            exportFileDF.selectItem(0);
        }
    }

    private IStatus ensureTargetFileIsValid(String fileName) {
        File targetFile = new File(fileName);
        // An existing directory is rejected and focus moves to the combo; a nonexistent path
        // passes this check.
        if (targetFile.exists() && targetFile.isDirectory()) {
            exportFileDF.setFocus();
            return new StatusInfo(
                    IStatus.ERROR,
                    Messages.ExportDriverProfileWizardPage_destination_file_type_error_message);
        }

        // Path.isValidPath judges the syntax of the whole string as a path, independent of the
        // empty receiver.
        if (!PTEST.isValidPath(fileName)) {
            return new StatusInfo(IStatus.ERROR,
                    Messages.ExportDriverProfileWizardPage_error_path_invalid);
        }

        return NewCoreWizardPage.OK_STATUS;
    }

    protected boolean isIncludewPasswords() {
        return includePasswordDF.isSelected();
    }
}
