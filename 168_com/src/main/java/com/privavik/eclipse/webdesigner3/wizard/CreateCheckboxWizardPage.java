package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page collecting a checkbox's name, value and initial checked state. Only the name is
 * required.
 */
public class CreateCheckboxWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "CreateCheckboxWizardPage";
    private static final String PAGE_TITLE = Messages.CreateCheckboxWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateCheckboxWizardPage_description;

    private StringDialogField checkboxName;
    private StringDialogField checkboxValue;
    private SelectionButtonDialogField checkboxSelected;

    public CreateCheckboxWizardPage() {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: name and value span both. The checked row puts a plain Label in the first
        // cell and the checkbox, filled with span 1, in the second.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        checkboxName = new StringDialogField();
        checkboxName.setLabelText(Messages.CreateCheckboxWizardPage_label_name);
        // Prefills a generated name without firing a change notification. Because of this, the
        // page can be complete as soon as it opens.
        checkboxName.setTextWithoutUpdate(WizardUtil.genSym("checkbox")); //$NON-NLS-1$
        checkboxName.doFillIntoGrid(composite, 2);
        LayoutUtil.setHorizontalGrabbing(checkboxName.getTextControl(composite));
        checkboxName.setDialogFieldListener(getAdapter());

        checkboxValue = new StringDialogField();
        checkboxValue.setLabelText(Messages.CreateCheckboxWizardPage_label_value);
        checkboxValue.doFillIntoGrid(composite, 2);
        checkboxValue.setDialogFieldListener(getAdapter());

        // The checkbox carries no label text of its own, so this Label supplies the caption in the
        // left column.
        Label l = new Label(composite, SWT.NONE);
        l.setText(Messages.CreateCheckboxWizardPage_label_selected);
        checkboxSelected = new SelectionButtonDialogField(SWT.CHECK);
        checkboxSelected.doFillIntoGrid(composite, 1);
        checkboxSelected.setDialogFieldListener(getAdapter());

        initializeDefaults();

        setControl(composite);
        // Unlike the link page, completeness is computed, because the prefilled name normally
        // already satisfies validate().
        setPageComplete(validate().isOK());
    }

    private void initializeDefaults() {
        // Unchecked by default, so no checked attribute is written unless the user ticks it.
        checkboxSelected.setSelection(false);
    }

    /**
     * Only the name is checked; an empty value is allowed and the checkbox never blocks
     * completion.
     */
    private IStatus validate() {
        IStatus status = OK_STATUS;

        if (Util.isNullOrEmpty(checkboxName.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.CreateCheckboxWizardPage_error_name_not_defined);
        }

        return status;
    }

    @Override
    protected void dialogFieldControlPressed(DialogField bf) {}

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

    public String getCheckboxName() {
        return checkboxName.getText();
    }

    public boolean isCheckboxSelected() {
        return checkboxSelected.isSelected();
    }

    public String getCheckboxValue() {
        return checkboxValue.getText();
    }
}
