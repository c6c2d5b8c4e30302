/*
 * Wizard page that collects a link's URL, optional title and target frame. createControl builds
 * the fields, and it must run before the getters because they read those fields directly. Edits to
 * the URL or title field run validate and pass its status to updateStatus. The browse button opens
 * a project file chooser and puts the chosen file's path, relative to the edited file, into the
 * URL field. The owning wizard reads the results through getURL, getLinkTitle and getLinkTarget.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

public class CreateLinkWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "CreateLinkWizardPage";
    private static final String PAGE_TITLE = Messages.html_CreateLinkWizardPage_title;
    private static final String PAGE_DESC = Messages.html_CreateLinkWizardPage_description;

    /**
     * Choices for the target combo in display order. Index 0 is the not-set entry that
     * initializeDefaults selects, and getLinkTarget maps the chosen item back through this same
     * array.
     */
    public final static String[] targetStrings = { Messages.CreateLinkWizardPage_combo_not_set, Messages.CreateLinkWizardPage_combo_blank, Messages.CreateLinkWizardPage_combo_parent, Messages.CreateLinkWizardPage_combo_self, Messages.CreateLinkWizardPage_combo_top, };

    private StringButtonDialogField url;
    private ComboDialogField target;
    private StringDialogField linkTitle;
    /**
     * File behind the editor input, used as the file dialog's starting point and as the base for
     * relative paths; it is null when the input does not adapt to an IFile.
     */
    private IFile editorFile;

    public CreateLinkWizardPage(IEditorInput input) {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WebDesignerImages.getDescriptor("wizard.link")); //$NON-NLS-1$

        editorFile = input.getAdapter(IFile.class);
    }

    @Override
    protected void dialogFieldCustomButtonPressed(DialogField bf, int index) {}

    @Override
    protected void dialogFieldChanged(DialogField field) {
        updateStatus(validate());
    }

    @Override
    protected void dialogFieldListSelectionChanged(DialogField bf) {}

    @Override
    protected void dialogFieldDoubleClicked(DialogField bf) {}

    @Override
    protected void dialogFieldControlPressed(DialogField bf) {
        // Runs when the URL field's browse button is pressed.
        IFile selectedFile = WizardUtil.showProjectFileSelectionDialog(Messages.html_CreateLinkWizardPage_title_target_selection_dialog, Messages.html_CreateLinkWizardPage_message_target_selection_dialog, editorFile);
        // Returns early when the dialog yields no file, for example on cancel, so whatever URL was
        // typed is kept.
        if (selectedFile == null) return;

        // Setting the relative path with setText fires the field's change event, so validate
        // reruns and an empty URL error clears.
        String path = WizardUtil.getRelativePath(selectedFile, editorFile);
        url.setText(path);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: the URL row uses all of them for label, text and browse button, while the
        // title and target rows take two and an empty cell fills the third.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        url = new StringButtonDialogField(getAdapter());
        url.setButtonLabel(Messages.html_CreateLinkWizardPage_button_browse);
        url.setLabelText(Messages.CreateLinkWizardPage_label_url);
        url.doFillIntoGrid(composite, 3);
        url.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(url.getTextControl(composite));

        linkTitle = new StringDialogField();
        linkTitle.setLabelText(Messages.CreateLinkWizardPage_label_title);
        linkTitle.doFillIntoGrid(composite, 2);
        linkTitle.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(linkTitle.getTextControl(composite));

        DialogField.createEmptySpace(composite);

        target = new ComboDialogField(SWT.READ_ONLY);
        target.setLabelText(Messages.CreateLinkWizardPage_label_target);
        target.setItems(targetStrings);
        target.doFillIntoGrid(composite, 2);
        GridData gd = new GridData();
        // Keeps the read-only combo at its natural width instead of stretching it across the row.
        gd.grabExcessHorizontalSpace = false;
        target.getComboControl(composite).setLayoutData(gd);

        DialogField.createEmptySpace(composite);

        initializeDefaults();

        setControl(composite);
        // Starts incomplete because the URL is empty at first. The target combo gets no listener,
        // so changing only the target does not rerun validate.
        setPageComplete(false);
    }

    private void initializeDefaults() {
        target.selectItem(0);
    }

    private IStatus validate() {
        IStatus status = OK_STATUS;

        // An empty or null URL is the only error here; the title and target are both optional.
        if (Util.isNullOrEmpty(url.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.CreateLinkWizardPage_error_empty_error);
        }

        return status;
    }

    public String getURL() {
        return url.getText();
    }

    public String getLinkTitle() {
        return linkTitle.getText();
    }

    public String getLinkTarget() {
        return WizardUtil.getLinkTarget(target, targetStrings);
    }
}
