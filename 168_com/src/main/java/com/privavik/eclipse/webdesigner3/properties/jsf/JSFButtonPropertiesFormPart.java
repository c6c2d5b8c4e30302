/*
 * Builds the property form for a JSF button tag on top of the generic input-component form. It
 * adds action, image, type and action-listener fields and answers false to the converter,
 * validator, required and value-change hooks. On refresh it reloads those added fields from the
 * tag's attributes. The image path can be typed in or picked from the project, and a picked file
 * is stored as a path relative to the open page.
 */
package com.privavik.eclipse.webdesigner3.properties.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;

/**
 * JSF button properties form part.
 */
public final class JSFButtonPropertiesFormPart extends
		JSFGenericInputComponentPropertiesFormPart {

	private Text action;
	private Text image;
	private Text actionListener;
	private CCombo type;

	protected void addComponentTextFields() {
		action = createTextField(Messages.JSFButtonPropertiesFormPart_label_action);
		
		toolkit.createLabel(formBody, Messages.JSFButtonPropertiesFormPart_label_image);
		// Built by hand rather than with createTextField so that a browse button can follow it in
		// the same grid row; its manager is still stored in textManagers, keyed by the widget.
		image = toolkit.createText(formBody, ""); //$NON-NLS-1$
		image.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		WebdesignerFormPart.TextControlManager textManager = new WebdesignerFormPart.TextControlManager(image);
		textManagers.put(image, textManager);
		toolkit.createButton(formBody, Messages.JSFButtonPropertiesFormPart_button_browse, SWT.NONE).addSelectionListener(new SelectionListener() {			
			public void widgetSelected(SelectionEvent e) {
				pickImage();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				pickImage();
			}
		});
		
		type = createComboBox(
		      Messages.JSFButtonPropertiesFormPart_combo_type,
		      "type", //$NON-NLS-1$
              true,
		      new String[] { "submit", "reset" }); //$NON-NLS-1$ //$NON-NLS-2$

		actionListener = 
				createTextField(Messages.JSFButtonPropertiesFormPart_label_listener);
	}

	/**
	 * Assumes that the active editor edits a workspace file, because its input is cast to
	 * IFileEditorInput to find the page that the relative path is computed against.
	 */
	protected void pickImage() {
		IFile currentWebPage =
	      ((IFileEditorInput)(EditorUtil.getActiveEditor().getEditorInput())).getFile();
		
		IFile imageFile = WizardUtil.showProjectFileSelectionDialog(
				Messages.JSFButtonPropertiesFormPart_title_image_selection_dialog, 
				Messages.JSFButtonPropertiesFormPart_text_image_selection_dialog,
				currentWebPage);
		// A null result from the dialog leaves the image attribute untouched; otherwise the path
		// of the chosen file relative to the current page is written straight to the attribute.
		if (imageFile != null) {
			new XMLStringManipulator(formInput, "image") //$NON-NLS-1$
			      .setValue(WizardUtil.getRelativePath(imageFile, currentWebPage));
		}
	}

	protected boolean hasConverter() {
		return false;
	}

	protected boolean hasValidator() {
		return false;
	}

	protected String getListenerTagName() {
		return "actionListener"; //$NON-NLS-1$
	}

	protected boolean hasRequired() {
		return false;
	}

	protected boolean hasValueChangedListener() {
		return false;
	}

	/**
	 * Three columns let the image row hold its label, text field and browse button side by side.
	 */
	protected int getColumns() {
		return 3;
	}

	protected String getValueLabel() {
		return Messages.JSFButtonPropertiesFormPart_label_value;
	}

	protected String getPageTitle() {
		return Messages.JSFButtonPropertiesFormPart_title;
	}

	/**
	 * Only the fields added in addComponentTextFields are reloaded here, each from the attribute
	 * of the same name.
	 */
	protected void refreshComponentAttributes() {
		refresh(type);		
		refresh("action", action); //$NON-NLS-1$
		refresh("image", image);	 //$NON-NLS-1$
		refresh("actionListener", actionListener); //$NON-NLS-1$
	}

}
