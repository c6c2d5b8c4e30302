/*
 * Builds the wizard page for a hyperlink component whose value field carries a browse button. The
 * constructor adapts the editor input to an IFile once. Each browse press opens a project file
 * chooser anchored at that file and writes the chosen file's web-root relative path into the
 * inherited value field. The page adds no attributes or controls of its own.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

public class CreateLinkWizardPage extends ComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.jsf_CreateLinkWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFHyperlink"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.jsf_CreateLinkWizardPage_title;

    private final IFile editorFile;

    public CreateLinkWizardPage(IEditorInput editorInput) {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.link"); //$NON-NLS-1$
        // Adapts the editor input to IFile using the class resolved by iFileClass(); the result
        // anchors every later file chooser.
        editorFile = (IFile) editorInput.getAdapter(iFileClass());
    }

    protected void appendSpecificAttributeValues(StringBuffer sb) {
    }

    protected StringDialogField createValueField(Composite parent) {
        return JSFWizardUtil.createTextWithButton(
            parent,
            Messages.CreateLinkWizardPage_label_value,
            Messages.jsf_CreateLinkWizardPage_button_browse,
            getAdapter());
    }

    /**
     * Does not check which field was pressed, so any control press on this page opens the chooser;
     * cancelling returns null and leaves the value untouched.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        IFile selectedFile =
            WizardUtil.showProjectFileSelectionDialog(
                Messages.jsf_CreateLinkWizardPage_title_target_selection_dialog,
                Messages.jsf_CreateLinkWizardPage_message_target_selection_dialog,
                editorFile);
        if (selectedFile == null)
            return;
        String rootRelativePath =
            WizardUtil.getWebRootRelativePath(selectedFile, editorFile);
        value.setText(rootRelativePath);
    }

    protected void createComponentSpecificControls(Composite parent) {
    }

    static Class iFileClass;

    // lazily resolves and caches the IFile class
    private static Class iFileClass() {
        if (iFileClass != null)
            return iFileClass;

        try {
            iFileClass = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
        } catch (ClassNotFoundException e) {
            // Rethrows as NoClassDefFoundError, an unchecked Error, so the constructor that calls
            // this needs no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return iFileClass;
    }
}
