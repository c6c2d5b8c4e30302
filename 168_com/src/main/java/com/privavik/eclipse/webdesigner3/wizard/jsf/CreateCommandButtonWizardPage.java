/*
 * Collects the properties of a JSF command button on a wizard page and writes them as tag
 * attributes. createInputComponentControls builds three controls: the action field, the image
 * field with a browse button, and a submit/reset radio group. These fields are null until it runs,
 * so appendSpecificInputAttributeValues must be called after it. Pressing the image field's button
 * opens a project file picker, and the chosen file is stored as a path relative to the file in the
 * active editor. The converter, required and validator hooks all return false.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IFileEditorInput;

/**
 * Wizard page for adding JSF CommandButtons controls.
 */
public final class CreateCommandButtonWizardPage extends
		InputComponentPropertiesWizardPage {
	private static final String PAGE_DESCRIPTION = Messages.CreateCommandButtonWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFCommandButton";
	private static final String PAGE_TITLE = Messages.CreateCommandButtonWizardPage_title;
	/**
	 * The image.
	 */
	private StringButtonDialogField image;
	/**
	 * The action.
	 */
	private StringDialogField action;
	/**
	 * The type.
	 */
	private SelectionButtonDialogFieldGroup type;

	/**
	 * Constructor.
	 */
	public CreateCommandButtonWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.button"); //$NON-NLS-1$
	}

	@Override
	protected void createInputComponentControls(Composite composite) {
		action = JSFWizardUtil.createTextFieldSpanning2(composite,
				Messages.CreateCommandButtonWizardPage_label_action,
				getAdapter());
		image = JSFWizardUtil.createTextWithButton(
				composite,
				Messages.CreateCommandButtonWizardPage_label_image,
				Messages.CreateCommandButtonWizardPage_button_browse,
				getAdapter());
		// Radio index 0 is submit and index 1 is reset. The group is laid out over three columns
		// of the composite's grid.
		type = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				new String[] {
						Messages.CreateCommandButtonWizardPage_radio_submit,
						Messages.CreateCommandButtonWizardPage_radio_reset }, 3);
		type.setLabelText(Messages.CreateCommandButtonWizardPage_label_type);
		type.doFillIntoGrid(composite, 3);
	}

	@Override
	protected void dialogFieldControlPressed(DialogField field) {
		if (field == image) {
			// The active editor's input is cast to IFileEditorInput, so this branch needs an
			// editor backed by a workspace file. That file is passed to the selection dialog and
			// is also the base of the relative path stored in the field.
			IFile file = ((IFileEditorInput) EditorUtil.getActiveEditor()
					.getEditorInput()).getFile();
			IFile imageFile = WizardUtil
					.showProjectFileSelectionDialog(
							Messages.CreateCommandButtonWizardPage_title_image_selection_dialog,
							Messages.CreateCommandButtonWizardPage_message_image_selection_dialog,
							file);
			// A null result, meaning no file was chosen, leaves the current text of the image
			// field unchanged.
			if (imageFile != null)
				image.setText(WizardUtil.getRelativePath(imageFile, file));
		}
	}

	@Override
	protected StringDialogField createValueField(Composite composite) {
		return JSFWizardUtil.createTextFieldSpanning2(composite,
				getValuePropertyLabel(), getAdapter());
	}

	@Override
	protected boolean hasConverterProperty() {
		return false;
	}

	@Override
	protected boolean hasRequired() {
		return false;
	}

	@Override
	protected boolean hasValidator() {
		return false;
	}

	@Override
	protected void appendSpecificInputAttributeValues(StringBuffer buffer) {
		// Attributes go into the buffer in a fixed order: image, then action, then type.
		JSFWizardUtil.appendAttribute(buffer, image, "image"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, action, "action"); //$NON-NLS-1$
		// Only the reset choice (index 1) writes a type attribute. With submit selected, no type
		// attribute appears in the output.
		if (type.isSelected(1))
			WizardUtil.addAttribute(buffer, "type", "reset");
	}

	@Override
	protected String getValuePropertyLabel() {
		return Messages.CreateCommandButtonWizardPage_label_value;
	}
}
