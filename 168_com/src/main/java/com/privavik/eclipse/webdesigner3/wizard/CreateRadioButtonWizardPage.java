/*
 * Wizard page that gathers a radio button's name, its value and whether it starts checked.
 * createControl builds the three fields and must run before the getters, because they read those
 * fields directly. Every field change reruns validate, and its status goes to updateStatus. Only
 * an empty name is an error, so the value and the check box never block finishing.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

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

public class CreateRadioButtonWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "CreateRadioButtonWizardPage";
    private static final String PAGE_TITLE = Messages.CreateRadioButtonWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateRadioButtonWizardPage_description;

    private StringDialogField radioButtonName;
    private StringDialogField radioButtonValue;
    /**
     * Check box giving the initial checked state; initializeDefaults clears it, so the button
     * starts unchecked.
     */
    private SelectionButtonDialogField radioButtonSelected;

    public CreateRadioButtonWizardPage() {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WebDesignerImages.getDescriptor("wizard.radio")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: name and value span both, while the checked row puts a plain label in the
        // first column and the bare check box in the second.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        radioButtonName = new StringDialogField();
        radioButtonName.setLabelText(Messages.CreateRadioButtonWizardPage_label_name);
        // Prefills a generated name without firing a change event. The listener is attached only
        // afterwards, and the start state is computed once at the end of createControl.
        radioButtonName.setTextWithoutUpdate(WizardUtil.genSym("radio")); //$NON-NLS-1$
        radioButtonName.doFillIntoGrid(composite, 2);
        LayoutUtil.setHorizontalGrabbing(radioButtonName.getTextControl(composite));
        radioButtonName.setDialogFieldListener(getAdapter());

        radioButtonValue = new StringDialogField();
        radioButtonValue.setLabelText(Messages.CreateRadioButtonWizardPage_label_value);
        radioButtonValue.doFillIntoGrid(composite, 2);
        radioButtonValue.setDialogFieldListener(getAdapter());

        // The check box gets no label text of its own, so this separate label supplies its caption
        // in the first column.
        Label l = new Label(composite, SWT.NONE);
        l.setText(Messages.CreateRadioButtonWizardPage_label_selected);
        radioButtonSelected = new SelectionButtonDialogField(SWT.CHECK);
        radioButtonSelected.doFillIntoGrid(composite, 1);
        radioButtonSelected.setDialogFieldListener(getAdapter());

        initializeDefaults();

        setControl(composite);
        // Computes the start state from the prefilled name, so the page is complete at once when
        // the generated name is non-empty, unlike the link page, which always starts incomplete.
        setPageComplete(validate().isOK());
    }

    private void initializeDefaults() {
        radioButtonSelected.setSelection(false);
    }

    /**
     * Keeps OK_STATUS unless the name is null or empty, then replaces it with an error; the value
     * field is never checked.
     */
    private IStatus validate() {
        IStatus status = OK_STATUS;

        if (Util.isNullOrEmpty(radioButtonName.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.CreateRadioButtonWizardPage_error_name_not_defined);
        }

        return status;
    }

    @Override
    protected void dialogFieldControlPressed(DialogField bf) {}

    @Override
    protected void dialogFieldCustomButtonPressed(DialogField bf, int index) {}

    @Override
    protected void dialogFieldChanged(DialogField field) {
        // Called for all three fields, including the check box, but only the name can change the
        // outcome.
        updateStatus(validate());
    }

    @Override
    protected void dialogFieldListSelectionChanged(DialogField bf) {}

    @Override
    protected void dialogFieldDoubleClicked(DialogField bf) {}

    public String getRadioButtonName() {
        return radioButtonName.getText();
    }

    /**
     * True when the check box is ticked; the wizard then adds a checked attribute to the tag.
     */
    public boolean isRadioButtonSelected() {
        return radioButtonSelected.isSelected();
    }

    public String getRadioButtonValue() {
        return radioButtonValue.getText();
    }
}
