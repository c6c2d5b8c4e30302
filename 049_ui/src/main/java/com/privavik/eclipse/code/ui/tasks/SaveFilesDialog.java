/*
 * Checkbox dialog with select-all buttons that shows workbench resources drawn from a
 * caller-supplied input. It is used to pick which files to save, and any check state is accepted.
 */
package com.privavik.eclipse.code.ui.tasks;

import org.eclipse.debug.internal.ui.AbstractDebugCheckboxSelectionDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SaveFilesDialog extends AbstractDebugCheckboxSelectionDialog {

	/**
	 * ID under which the base dialog stores its dialog settings.
	 */
	private final String SETTINGS_ID = "com.privavik.eclipse.code.ui.SAVE_FILES_DIALOG";

	private Object input;
	private String description;

	public SaveFilesDialog(Shell shell, Object input, String title, String description) {
		super(shell);
		this.input = input;
		this.description = description;
		setTitle(title);
		setShowSelectAllButtons(true);
	}

	@Override
	protected boolean isValid() {
		return true;
	}

	@Override
	protected String getDialogSettingsId() {
		return SETTINGS_ID;
	}

	@Override
	protected String getHelpContextId() {
		// Reuses the debug UI's help context for its resources-to-save dialog.
		return "org.eclipse.debug.ui.select_resources_to_save_dialog";
	}

	@Override
	protected Object getViewerInput() {
		return input;
	}

	@Override
	protected String getViewerLabel() {
		return description;
	}

	@Override
	protected IBaseLabelProvider getLabelProvider() {
		// The workbench label and content providers display the input as workbench resources with
		// their labels and children.
		return new WorkbenchLabelProvider();
	}

	@Override
	protected IContentProvider getContentProvider() {
		return new WorkbenchContentProvider();
	}

}
