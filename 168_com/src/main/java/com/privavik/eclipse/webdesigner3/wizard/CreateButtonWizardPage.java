package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Page collecting a button's name, label (its value) and type (ComboConstants' button types). Only the
 * name is required.
 */
public class CreateButtonWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "CreateButtonWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateButtonWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateButtonWizardPage_description;

    private StringDialogField buttonName;
    private StringDialogField buttonValue;
    private ComboDialogField buttonType;

    public CreateButtonWizardPage() {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        buttonName = new StringDialogField();
        buttonName.setLabelText(Messages.CreateButtonWizardPage_label_name);
        buttonName.setTextWithoutUpdate(WizardUtil.genSym("button")); //$NON-NLS-1$
        buttonName.doFillIntoGrid(composite, 2);
        LayoutUtil.setHorizontalGrabbing(buttonName.getTextControl(composite));
        buttonName.setDialogFieldListener(getAdapter());

        buttonValue = new StringDialogField();
        buttonValue.setLabelText(Messages.CreateButtonWizardPage_label_value);
        buttonValue.doFillIntoGrid(composite, 2);
        buttonValue.setDialogFieldListener(getAdapter());

        // The combo shows uiButtonTypes; item i stands for htmlButtonTypes[i]. Submit is preselected.
        buttonType = new ComboDialogField(SWT.READ_ONLY);
        buttonType.setLabelText(Messages.CreateButtonWizardPage_label_type);
        buttonType.setItems(ComboConstants.uiButtonTypes);
        buttonType.selectItem(0);
        buttonType.doFillIntoGrid(composite, 2);
        buttonType.setDialogFieldListener(getAdapter());

        setControl(composite);
        setPageComplete(validate().isOK());
    }

    private IStatus validate() {
        IStatus status = OK_STATUS;
        if (Util.isNullOrEmpty(buttonName.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.CreateButtonWizardPage_error_name_not_defined);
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

    public String getButtonName() {
        return buttonName.getText();
    }

    public String getButtonValue() {
        return buttonValue.getText();
    }

    /** The type attribute's value for the chosen item (submit when none is chosen). */
    public String getButtonType() {
        int index = buttonType.getSelectionIndex();
        return ComboConstants.htmlButtonTypes[index < 0 ? 0 : index];
    }
}
