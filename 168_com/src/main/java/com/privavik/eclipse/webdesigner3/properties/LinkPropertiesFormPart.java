/*
 * Edits a link element's href, title and target in a three-column form. createPart builds the URL
 * text with a browse button, the title text and a read-only target combo. refresh loads href and
 * title through manipulators handed to their managers and selects the combo entry from the target
 * attribute. The browse button writes a path relative to the edited file into href through the URL
 * manager, and commit writes both texts and any chosen target straight to formInput.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.CreateLinkWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LinkPropertiesFormPart extends GenericPropertiesFormPart {

	private Text url;
	private Text linkTitle;
	private ComboPart targetCombo;

	private TextControlManager urlTextManager;
	private TextControlManager linkTextManager;

	public String getTitle() {
		return Messages.LinkPropertiesFormPart_title;
	}

	/**
	 * Opens a project file dialog from the file in the active editor, whose input must be a file
	 * editor input; unless cancelled it stores the path relative to that file through the URL
	 * manager, so refresh must have run.
	 */
	protected void pickImage() {
		IFileEditorInput fileEditorInput = (IFileEditorInput) Util
				.getActiveEditor().getEditorInput();
		IFile editorFile = fileEditorInput.getFile();
		IFile imageFile = WizardUtil
				.showProjectFileSelectionDialog(
						Messages.LinkPropertiesFormPart_title_target_selection_dialog,
						Messages.LinkPropertiesFormPart_message_target_selection_dialog,
						editorFile);
		if (imageFile != null) {
			urlTextManager.getXMLStringManipulator().setValue(
					WizardUtil.getRelativePath(imageFile, editorFile));
		}
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(3, formBody, toolkit);

		toolkit.createLabel(formBody, Messages.LinkPropertiesFormPart_label_url);
		url = toolkit.createText(formBody, ""); //$NON-NLS-1$
		url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		urlTextManager = new TextControlManager(url);

		Button b = toolkit.createButton(formBody, Messages.LinkPropertiesFormPart_button_browse,
				SWT.NONE);
		// Both plain and default selection open the dialog.
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pickImage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				pickImage();
			}
		});
		toolkit.createLabel(formBody, Messages.LinkPropertiesFormPart_label_title);
		linkTitle = toolkit.createText(formBody, ""); //$NON-NLS-1$
		linkTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		linkTextManager = new TextControlManager(linkTitle);

		// Blank label fills the third column so the target label starts a new row.
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		toolkit.createLabel(formBody, Messages.LinkPropertiesFormPart_label_target);
		targetCombo = new ComboPart();
		targetCombo.createControl(formBody, toolkit, SWT.READ_ONLY);
		// Entries come from the link wizard's list, keeping the same order as there.
		String[] targetStrings = CreateLinkWizardPage.targetStrings;
		for (int i = 0; i < targetStrings.length; i++)
			targetCombo.add(targetStrings[i]);
		GridData gridData = new GridData();
		gridData.widthHint = 400;
		targetCombo.getControl().setLayoutData(gridData);
		// The combo manager receives the target attribute name and the combo.
		targetCombo.addSelectionListener(new TargetComboManager("target", //$NON-NLS-1$
				targetCombo));
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$

		toolkit.paintBordersFor(formBody);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart#commit(boolean)
	 */
	public void commit(boolean onSave) {
		// Writes href and title from the current texts, whatever the managers last stored.
		formInput.setPropertyValue("href", url.getText()); //$NON-NLS-1$
		formInput.setPropertyValue("title", linkTitle.getText()); //$NON-NLS-1$
		// Index 0 leaves target untouched; other entries must hold the value in parentheses, since
		// splitting on ( and ) takes the second piece, e.g. "x (_blank)" gives "_blank".
		if (targetCombo.getSelectionIndex() > 0) {
			String selection = targetCombo.getSelection().split("[()]")[1]; //$NON-NLS-1$
			formInput.setPropertyValue("target", selection); //$NON-NLS-1$
		}
	}

	public void refresh() {
		XMLStringManipulator manipulator = new XMLStringManipulator(formInput,
				"href"); //$NON-NLS-1$
		url.setText(manipulator.getValue());
		urlTextManager.setXMLStringManipulator(manipulator);
		manipulator = new XMLStringManipulator(formInput, "title"); //$NON-NLS-1$
		linkTitle.setText(manipulator.getValue());
		linkTextManager.setXMLStringManipulator(manipulator);
		String value = (String) formInput.getPropertyValue("target"); //$NON-NLS-1$
		// The index comes from the inherited getTargetIndex and is selected as is.
		int targetIndex = getTargetIndex(value);
		targetCombo.select(targetIndex);
	}
}
