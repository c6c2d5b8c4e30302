/*
 * Property form part for a Struts image button tag. It lays out a three-column form with an image
 * URL field and browse button, a context-relative checkbox, and an alt-text field, and binds them
 * to the tag's attributes. refresh must run before any selection event, because it installs the
 * URL manipulator that handleEvent and browseForImagePath write through. The manipulator is handed
 * the checkbox, and the same checkbox chooses the path style when browsing, so both ways of
 * setting the URL follow one setting.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsImageButtonPropertiesFormPart extends
        GenericPropertiesFormPart implements Listener {

    /**
     * Kept apart from its manager because browsing and checkbox toggles read and set its text
     * directly.
     */
    private Text url;

    private WebdesignerFormPart.TextControlManager urlTextManager;

    private Button urlBrowse;

    private WebdesignerFormPart.TextControlManager altTextTextManager;

    /**
     * Shared by the manipulator built in refresh and by browseForImagePath, which reads its
     * selection to pick the path style.
     */
    private Button contextRelative;

    public String getTitle() {
        return Messages.StrutsImageButtonPropertiesFormPart_title;
    }

    public void createPart(Composite formBody, FormToolkit toolkit) {
        // Three columns per row: a label, a control, and a third cell taken by the browse button
        // or filled with empty space.
        setupForm(3, formBody, toolkit);

        toolkit
                .createLabel(
                        formBody,
                        Messages.StrutsImageButtonPropertiesFormPart_label_image_url);

        url = toolkit.createText(formBody, ""); //$NON-NLS-1$
        url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlTextManager = new WebdesignerFormPart.TextControlManager(url);

        urlBrowse = toolkit
                .createButton(
                        formBody,
                        Messages.StrutsImageButtonPropertiesFormPart_button_browse,
                        SWT.PUSH);
        urlBrowse.setLayoutData(new GridData(GridData.END, GridData.CENTER, false,
                false));
        // This part listens to both the browse button and the checkbox, and handleEvent tells them
        // apart by widget.
        urlBrowse.addListener(SWT.Selection, this);

        toolkit
                .createLabel(
                        formBody,
                        Messages.StrutsImageButtonPropertiesFormPart_label_context_relative_url);
        contextRelative = toolkit.createButton(formBody, "", SWT.CHECK); //$NON-NLS-1$
        contextRelative.addListener(SWT.Selection, this);

        // Fills the third cell of the checkbox row so the alt-text field starts on a new row.
        DialogField.createEmptySpace(formBody);

        altTextTextManager = createTextField(
                Messages.StrutsImageButtonPropertiesFormPart_label_alt_text,
                formBody, toolkit);

        DialogField.createEmptySpace(formBody);
        
        toolkit.paintBordersFor(formBody);
    }

    public void refresh() {
        // Built fresh on each refresh so it works on the current formInput, and given the checkbox
        // widget itself rather than its current state.
        WebdesignerFormPart.XMLStringManipulator manipulator = new WebdesignerFormPart.ImageURLXMLStringManipulator(
                formInput, "page", "src", contextRelative); //$NON-NLS-1$ //$NON-NLS-2$
        url.setText(manipulator.getValue());
        urlTextManager.setXMLStringManipulator(manipulator);
        
        refreshText("alt", altTextTextManager); //$NON-NLS-1$
    }

    public void handleEvent(Event theEvent) {
        if (theEvent.type == SWT.Selection) {
            if (theEvent.widget == urlBrowse)
                browseForImagePath(url, urlTextManager);
            else if (theEvent.widget == contextRelative)
                urlTextManager.getXMLStringManipulator().setValue(url.getText());
        }
    }

    private void browseForImagePath(Text text, WebdesignerFormPart.TextControlManager textManager) {
        // The active editor's input must be an IFileEditorInput or this cast throws; its file is
        // both the dialog's starting point and the base for relative paths.
        IFileEditorInput editInput = (IFileEditorInput) EditorUtil
                .getActiveEditor().getEditorInput();
        IFile ffile = editInput.getFile();

        IFile file = WizardUtil
                .showProjectFileSelectionDialog(
                        Messages.StrutsImageButtonPropertiesFormPart_title_image_selection_dialog,
                        Messages.StrutsImageButtonPropertiesFormPart_message_image_selection_dialog,
                        ffile);
        // On a null result the text field and attribute are left unchanged.
        if (file != null) {
            String result;
            // Unchecked gives a path relative to the edited file; checked gives one relative to
            // the web root.
            if (!contextRelative.getSelection())
                result = WizardUtil.getRelativePath(file, ffile);
            else
                result = WizardUtil.getWebRootRelativePath(file, ffile);

            // Updates the visible text and writes the same string through the manipulator, so
            // field and attribute agree.
            text.setText(result);
            textManager.getXMLStringManipulator().setValue(result);
        }
    }
}
