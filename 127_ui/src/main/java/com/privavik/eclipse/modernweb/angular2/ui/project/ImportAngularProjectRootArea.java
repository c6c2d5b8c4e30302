/*
 * Builds a label, a text field spanning two grid columns, and a Browse button inside the given
 * composite, and links the text field to a data-model property through DataModelSynchHelper.
 * Pressing Browse picks a start folder from the field's path if it exists on disk, or else from
 * the last saved location. It then opens a directory dialog, or a contributor's browser when the
 * selected file-system configuration is not the default. A chosen directory is written into the
 * field and remembered in the IDE dialog settings for the next browse.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;
import org.eclipse.ui.internal.ide.filesystem.FileSystemConfiguration;
import org.eclipse.ui.internal.ide.filesystem.FileSystemSupportRegistry;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;

/**
 * Area for choosing the root directory of an Angular project to import.
 */
@SuppressWarnings("restriction")
public class ImportAngularProjectRootArea {

    private static String BROWSE_LABEL = IDEWorkbenchMessages.ProjectLocationSelectionDialog_browseLabel;

    private static final int SIZING_TEXT_FIELD_WIDTH = 250;
    /**
     * This key, within this class's dialog settings section, stores the last chosen directory
     * across uses.
     */
    private static final String SAVED_LOCATION_ATTR = "OUTSIDE_LOCATION"; //$NON-NLS-1$

    private static final String SELECT_ROOT_DIR = "Select root directory:";

    private Label rootDirLabel;
    private Text rootDirField;
    private Button browseButton;

    /**
     * All widgets are created here. The GridData on the text field assumes the composite uses a
     * GridLayout.
     */
    public ImportAngularProjectRootArea(Composite composite, String propertyName,
            DataModelSynchHelper synchHelper) {
        createContents(composite, propertyName, synchHelper);
    }

    private void createContents(Composite composite, String propertyName,
            DataModelSynchHelper synchHelper) {

        createUserEntryArea(composite, propertyName, synchHelper);
        setUserAreaEnabled();
    }

    /**
     * Create the part of the dialog that allows a user to configure a new location.
     * 
     * @param composite
     */
    private void createUserEntryArea(Composite composite, String propertyName,
            DataModelSynchHelper synchHelper) {
        rootDirLabel = new Label(composite, SWT.NONE);
        rootDirLabel.setText(SELECT_ROOT_DIR);

        rootDirField = new Text(composite, SWT.BORDER);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        data.horizontalSpan = 2;

        rootDirField.setLayoutData(data);

        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText(BROWSE_LABEL);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleLocationBrowseButtonPressed();
            }
        });

        // The field starts empty before synchHelper links it to propertyName, so later typing in
        // it updates that model property.
        rootDirField.setText("");
        synchHelper.synchText(rootDirField, propertyName, null);

    }

    private void setUserAreaEnabled() {
        rootDirLabel.setEnabled(true);
        rootDirField.setEnabled(true);
        browseButton.setEnabled(true);
    }

    /**
     * Answer the dialog settings for the receiver.
     * 
     * @return A valid dialog settings
     */
    private IDialogSettings getDialogSettings() {
        // Settings are kept in a section named after this class and created on first use, so later
        // get and put calls never see null.
        IDialogSettings ideDialogSettings =
                IDEWorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings result =
                ideDialogSettings.getSection(getClass().getName());
        if (result == null) {
            result = ideDialogSettings.addNewSection(getClass().getName());
        }
        return result;
    }

    /**
     * The location browse button has been selected. Select the location.
     */
    private void handleLocationBrowseButtonPressed() {

        String selectedDirectory = null;

        // The start folder is the field's path if it exists on disk, empty if that path does not
        // exist, or the saved location when the field is empty.
        String dirName = getPathFromLocationField();
        if (!dirName.equals("")) {//$NON-NLS-1$
            IFileInfo info = IDEResourceInfoUtils.getFileInfo(dirName);
            if (info == null || !info.exists()) {
                dirName = "";//$NON-NLS-1$
            }
        } else {
            String value = getDialogSettings().get(SAVED_LOCATION_ATTR);
            if (value != null) {
                dirName = value;
            }
        }

        FileSystemConfiguration config = getSelectedConfiguration();
        if (config != null
                && !config
                        .equals(FileSystemSupportRegistry.getInstance()
                                .getDefaultConfiguration())) {
            // special file system browser delegated out to the contributor.
            URI uri =
                    getSelectedConfiguration().getContributor()
                            .browseFileSystem(dirName, browseButton.getShell());
            if (uri != null) {
                selectedDirectory = uri.toString();
            }
        } else {
            // perform default handling
            DirectoryDialog dialog =
                    new DirectoryDialog(rootDirField.getShell(), SWT.SHEET);
            dialog
                    .setMessage(IDEWorkbenchMessages.ProjectLocationSelectionDialog_directoryLabel);
            dialog.setFilterPath(dirName);
            selectedDirectory = dialog.open();
        }
        // A cancelled dialog returns null and leaves both the field and the saved setting
        // unchanged.
        if (selectedDirectory != null) {
            updateLocationField(selectedDirectory);
            getDialogSettings().put(SAVED_LOCATION_ATTR, selectedDirectory);
        }
    }

    /**
     * Show a selected path value in the UI.
     * 
     * @param selectedPath
     */
    private void updateLocationField(String selectedPath) {
        // TextProcessor prepares the path for bidirectional display before it is shown.
        rootDirField.setText(TextProcessor.process(selectedPath));
    }

    /**
     * Answer the current path value in the location field. It may not have been updated on the project data model yet.
     * 
     * @return String
     */
    private String getPathFromLocationField() {
        // For example, "file:/home/app" gives "/home/app". Text that is not a valid URI, such as
        // "C:\dir" with its backslash, is returned as typed, as is a URI with no path component.
        URI fieldURI;
        try {
            fieldURI = new URI(rootDirField.getText());
        } catch (URISyntaxException e) {
            return rootDirField.getText();
        }

        String path = fieldURI.getPath();
        return path != null ? path : rootDirField.getText();
    }

    /**
     * Returns the default file system configuration.
     */
    private FileSystemConfiguration getSelectedConfiguration() {
        return FileSystemSupportRegistry.getInstance()
                .getDefaultConfiguration();
    }

    /**
     * Focus moves to Browse only when the field is empty, so a path already filled in keeps its
     * normal focus order.
     */
    public void setButtonFocus() {
        if (rootDirField.getText() == null || rootDirField.getText().isEmpty()){
            browseButton.setFocus();
        }
    }
}
