/*
 * Builds the properties page for a JSF hyperlink: a labelled URL text field and a browse button
 * laid out in one row. The text field's TextControlManager is stored in the inherited textManagers
 * map, and refreshAttributes fills the field from the element's value attribute. The browse button
 * opens a project file dialog and writes the chosen file's web-root-relative path into that same
 * value attribute.
 */
package com.privavik.eclipse.webdesigner3.properties.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;

public final class JSFHyperlinkPropertiesFormPart extends
		JSFGenericComponentPropertiesFormPart {
	private Text url;

	protected void addTextFields() {
		toolkit.createLabel(formBody, Messages.JSFHyperlinkPropertiesFormPart_0);
		url = toolkit.createText(formBody, "");
		url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextControlManager textManager = new TextControlManager(url);
		textManagers.put(url, textManager);
		Button pick = toolkit.createButton(formBody,
				Messages.JSFHyperlinkPropertiesFormPart_button_browse,
				SWT.NONE);
		pick.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				pickUrl();
			}

			public void widgetSelected(SelectionEvent e) {
				pickUrl();
			}
		});
	}

	/**
	 * Three columns match the three widgets that addTextFields adds to the row: the label, the
	 * text field and the browse button.
	 */
	protected int getColumns() {
		return 3;
	}

	protected String getPageTitle() {
		return Messages.JSFHyperlinkPropertiesFormPart_title;
	}

	protected boolean hasValue() {
		return false;
	}

	/**
	 * The file open in the active editor is passed to the dialog and used with the selected file
	 * to compute the stored path. A cancelled dialog returns null, and the attribute is then left
	 * unchanged.
	 */
	protected void pickUrl() {
		IFile currentFile = ((IFileEditorInput) EditorUtil.getActiveEditor()
				.getEditorInput()).getFile();
		IFile selectedImage = WizardUtil.showProjectFileSelectionDialog(
				Messages.JSFHyperlinkPropertiesFormPart_title_target_selection_dialog,
				Messages.JSFHyperlinkPropertiesFormPart_text_target_selection_dialog,
				currentFile);
		if (selectedImage != null)
			new XMLStringManipulator(formInput, "value").setValue(WizardUtil
					.getWebRootRelativePath(selectedImage, currentFile));
	}

	protected void refreshAttributes() {
		refresh("value", url);
	}

}
