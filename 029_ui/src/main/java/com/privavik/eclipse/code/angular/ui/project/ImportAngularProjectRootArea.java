/*
 * Builds the label, text field and browse button used to choose an import root directory. The
 * synch helper binds the text field to a data model property, so paths that are typed or browsed
 * reach the model. The browse button opens a directory chooser. It starts at the field's current
 * path if that path exists, and otherwise at the last chosen directory stored in this class's
 * section of the IDE dialog settings. A chosen directory is written to the field and saved back to
 * that section.
 */
package com.privavik.eclipse.code.angular.ui.project;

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

public class ImportAngularProjectRootArea {
	/*
	 * the dialog store id constant
	 */
	private static final String SAVED_LOCATION_ATTR = "OUTSIDE_LOCATION"; //$NON-NLS-1$

	private static final String SELECT_ROOT_DIR = "Select root directory:"; //$NON-NLS-1$
	
	private Label rootDirLabel;

	/*
	 * The root directory text field.
	 */
	private Text rootDirField;

	/*
	 * The browse button.
	 */
	private Button browseButton;

	/*
	 * Size for sizing constants
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;


	private static String BROWSE_LABEL = IDEWorkbenchMessages.ProjectLocationSelectionDialog_browseLabel;

	public ImportAngularProjectRootArea(Composite composite, String propertyName, DataModelSynchHelper synchHelper) {
		createContents(composite, propertyName, synchHelper);
	}

	/**
	 * Create the contents of the receiver
	 * 
	 * @param composite
	 */

	private void createContents(Composite composite, String propertyName, DataModelSynchHelper synchHelper) {
		createUserEntryArea(composite, propertyName, synchHelper);
		setUserAreaEnabled();
	}

	/**
	 * Creates the location part of the dialog.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createUserEntryArea(Composite composite, String propertyName, DataModelSynchHelper synchHelper) {

		rootDirLabel = new Label(composite, SWT.NONE);
		rootDirLabel.setText(SELECT_ROOT_DIR);
		rootDirField = new Text(composite, SWT.BORDER);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		// The field spans two grid columns of the parent composite.
		data.horizontalSpan = 2;
		rootDirField.setLayoutData(data);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText(BROWSE_LABEL);

		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}

		});
		rootDirField.setText("");
		// The field starts empty and is then bound to the given property, so edits flow into the
		// data model.
		synchHelper.synchText(rootDirField, propertyName, null);
	}

	/**
	 * Enables the receiver's controls.
	 */
	private void setUserAreaEnabled() {
		rootDirLabel.setEnabled(true);
		rootDirField.setEnabled(true);
		browseButton.setEnabled(true);
	}

	/*
	 * Get the dialog settings for the receiver
	 */
	private IDialogSettings getDialogSettings() {
		// Uses one section per class name, created on first use, so later get and put calls always
		// find a section.
		IDialogSettings ideDialogSettings = IDEWorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings result = ideDialogSettings.getSection(this.getClass().getName());
		if (result == null) {
			result = ideDialogSettings.addNewSection(this.getClass().getName());
		}
		return result;
	}

	/**
	 * Open an appropriate directory browser
	 */
	private void handleLocationBrowseButtonPressed() {
		String selectedDirectory = null;
		// An existing typed path seeds the dialog, and a typed path that does not exist is cleared
		// so the dialog opens at its default. An empty field falls back to the saved location, if
		// there is one.
		String dirName = getPathFromLocationField();
		if (!dirName.equals("")) { //$NON-NLS-1$
			IFileInfo info = IDEResourceInfoUtils.getFileInfo(dirName);
			if (info == null || !info.exists()) {
				dirName = ""; //$NON-NLS-1$
			}
		} else {// there is no location path selected
			String value = getDialogSettings().get(SAVED_LOCATION_ATTR);
			if (value != null) {
				dirName = value;
			}
		}
		// The native directory dialog is used for the default file system; any other configuration
		// browses through its contributor and returns a URI, which is turned into a string.
		FileSystemConfiguration config = getSelectedConfiguration();
		if (config == null
				|| config.equals(FileSystemSupportRegistry.getInstance().getDefaultConfiguration())) {
			DirectoryDialog dialog = new DirectoryDialog(rootDirField.getShell(),
					SWT.SHEET);
			dialog.setMessage(IDEWorkbenchMessages.ProjectLocationSelectionDialog_directoryLabel);
			dialog.setFilterPath(dirName);
			selectedDirectory = dialog.open();
		} else {
			URI uri = getSelectedConfiguration().getContributor().browseFileSystem(dirName,
					browseButton.getShell());
			if (uri != null) {
				selectedDirectory = uri.toString();
			}
		}

		// A cancelled dialog returns null and leaves both the field and the saved location
		// unchanged.
		if (selectedDirectory != null) {
			updateLocationField(selectedDirectory);
			getDialogSettings().put(SAVED_LOCATION_ATTR, selectedDirectory);
		}
	}

	private void updateLocationField(String selected) {
		// TextProcessor prepares the path for display in bidirectional locales before it is shown
		// in the field.
		rootDirField.setText(TextProcessor.process(selected));
	}

	/*
	 * Get the path for the location field. If the location field text is a URI
	 * the path is first extracted.
	 */
	private String getPathFromLocationField() {
		// A text that parses as a URI yields its path, so file:/home/a/app gives /home/a/app. Text
		// that does not parse, or a URI with no path, is returned exactly as typed.
		URI fieldURI;
		try {
			fieldURI = new URI(rootDirField.getText());
		} catch (URISyntaxException e) {
			return rootDirField.getText();
		}

		String path = fieldURI.getPath();
		return path != null ? path : rootDirField.getText();
	}

	private FileSystemConfiguration getSelectedConfiguration() {
		return FileSystemSupportRegistry.getInstance().getDefaultConfiguration();
	}
	
	public void setButtonFocus() {
		// Focus moves to the browse button only when no directory has been entered yet.
		if (rootDirField.getText() == null || rootDirField.getText().isEmpty())
			browseButton.setFocus();
	}
}
