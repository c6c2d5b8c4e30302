/*
 * Builds the wizard page for an image component: a URL text field with a browse button, written
 * out as the value attribute. Pressing browse opens a project file chooser anchored at the file
 * open in the active editor. The field is then filled with the chosen file's web-root relative
 * path. The page reports no value or converter property.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IFileEditorInput;

public final class CreateImageWizardPage extends ComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.CreateImageWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFFormattedOutput"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateImageWizardPage_title;

    private StringDialogField url;

    public CreateImageWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.imagebutton"); //$NON-NLS-1$
    }

    protected void appendSpecificAttributeValues(StringBuffer sb) {
        // The URL field, not the inherited value property, supplies the value attribute.
        JSFWizardUtil.appendAttribute(sb, url, "value"); //$NON-NLS-1$
    }

    protected void createComponentSpecificControls(Composite parent) {
        url = JSFWizardUtil.createTextWithButton(
            parent,
            Messages.CreateImageWizardPage_label_image_url,
            Messages.CreateImageWizardPage_button_browse,
            getAdapter());
    }

    protected StringDialogField createValueField(Composite parent) {
        return JSFWizardUtil.createTextFieldSpanning2(
            parent,
            getValuePropertyLabel(),
            getAdapter());
    }

    /**
     * Requires the active editor's input to be a file editor input; the cast throws otherwise. A
     * cancelled chooser returns null and leaves the URL text as it was.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        if (field == url) {
            IFile editorFile =
                ((IFileEditorInput) EditorUtil.getActiveEditor().getEditorInput()).getFile();
            IFile selectedFile =
                WizardUtil.showProjectFileSelectionDialog(
                    Messages.CreateImageWizardPage_title_image_selection_dialog,
                    Messages.CreateImageWizardPage_message_image_selection_dialog,
                    editorFile);
            if (selectedFile == null)
                return;
            String rootRelativePath =
                WizardUtil.getWebRootRelativePath(selectedFile, editorFile);
            url.setText(rootRelativePath);
        }
    }

    /**
     * Reports to the base page that this component takes no value property; the URL field supplies
     * the value attribute instead.
     */
    protected boolean hasValueProperty() {
        return false;
    }

    protected boolean hasConverterProperty() {
        return false;
    }
}
