/*
 * Wizard page for choosing an image button's URL, whether that URL is context relative, and its
 * alternative text. The constructor keeps the file behind the editor input when the input is
 * file-based. The Browse handler opens a project file dialog tied to that file and fills in the
 * URL as a path relative to the editor file, or relative to the web root when the context-relative
 * box is ticked. createControl builds a three-column grid, ticks the box by default and sets the
 * first completion state, and validate requires a non-empty URL.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class CreateStrutsImageButtonWizardPage extends StrutsWizardPage {

	/** The page name */
	private static final String PAGE_NAME = "CreateStrutsImageButtonWizardPage";

	/** The title of the wizard page */
	private static final String PAGE_TITLE = Messages.CreateStrutsImageButtonWizardPage_title;

	/** The description of the wizard page */
	private static final String PAGE_DESC = Messages.CreateStrutsImageButtonWizardPage_description;

	/** ui components */
	private StringButtonDialogField url;
	private SelectionButtonDialogField contextRelative;
	private StringDialogField altText;

	/** our editor file, used to build relative URLs */
	private IFile editorFile;

	/**
	 * Creates a new wizard page.
	 */
	public CreateStrutsImageButtonWizardPage(IEditorInput input) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.image.button");
		if (input instanceof IFileEditorInput) {
			editorFile = ((IFileEditorInput) input).getFile();
		}
	}

	/*
	 * Lets the user pick the image file and fills in its URL.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		// The path form follows the checkbox at the moment of the press, so ticking or clearing
		// the box later does not rewrite a URL that is already filled in.
		IFile imageFile = WizardUtil
				.showProjectFileSelectionDialog(
						Messages.CreateStrutsImageButtonWizardPage_title_image_selection_dialog,
						Messages.CreateStrutsImageButtonWizardPage_message_image_selection_dialog,
						editorFile);
		// A null selection leaves the current URL text untouched.
		if (imageFile == null)
			return;
		String imageURLPath;
		if (!contextRelative.isSelected()) {
			imageURLPath = WizardUtil.getRelativePath(imageFile, editorFile);
		} else {
			imageURLPath = WizardUtil.getWebRootRelativePath(imageFile,
					editorFile);
		}
		url.setText(imageURLPath);
	}

	/*
	 * @see IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns are needed because the URL row holds a label, a text control and the
		// Browse button.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// URL line
		url = new StringButtonDialogField(getAdapter());
		url.setLabelText(Messages.CreateStrutsImageButtonWizardPage_label_image_url);
		url
				.setButtonLabel(Messages.CreateStrutsImageButtonWizardPage_button_browse);
		// Passing the adapter to the constructor is what routes Browse presses to
		// dialogFieldControlPressed.
		url.doFillIntoGrid(composite, 3);
		url.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(url.getTextControl(composite));

		// context relative line
		Label cl = new Label(composite, SWT.NONE);
		cl
				.setText(Messages.CreateStrutsImageButtonWizardPage_label_context_relative_url);
		contextRelative = new SelectionButtonDialogField(SWT.CHECK);
		contextRelative.doFillIntoGrid(composite, 2);

		// alternative text line
		altText = new StringDialogField();
		altText
				.setLabelText(Messages.CreateStrutsImageButtonWizardPage_label_alternative_text);
		altText.doFillIntoGrid(composite, 2);
		altText.setDialogFieldListener(getAdapter());
		// The alt row uses only two columns, so this empty cell completes the three-column row.
		DialogField.createEmptySpace(composite);

		// dialog is ready to use
		initializeDefaults();
		setControl(composite);

		// set the initial status
		IStatus status = validate();
		// The URL starts empty, so the page opens incomplete until a URL is typed or browsed.
		setPageComplete(status.isOK());
	}

	/*
	 * @see StrutsWizardPage#validate()
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;
		if (Util.isNullOrEmpty(url.getText())) {
			return new StatusInfo(IStatus.ERROR,
					Messages.CreateStrutsImageButtonWizardPage_error_url_is_empty);
		}
		return status;
	}

	/*
	 * @see StrutsWizardPage#initializeDefaults()
	 */
	protected void initializeDefaults() {
		// Ticked by default, so browsed paths start as web-root relative and finishPage writes
		// page rather than src.
		contextRelative.setSelection(true);
	}

	/*
	 * return image URL
	 */
	public String getURL() {
		return url.getText();
	}

	/*
	 * return alt text
	 */
	public String getAltText() {
		return altText.getText();
	}

	/*
	 * return whether the image URL is context relative
	 */
	public boolean isContextRelative() {
		return contextRelative.isSelected();
	}
}
