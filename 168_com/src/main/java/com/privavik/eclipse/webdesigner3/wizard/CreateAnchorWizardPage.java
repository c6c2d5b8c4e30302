package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Page collecting the name of an anchor. The name is required.
 */
public class CreateAnchorWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "CreateAnchorWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateAnchorWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateAnchorWizardPage_description;

    private StringDialogField anchorName;

    public CreateAnchorWizardPage() {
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

        anchorName = new StringDialogField();
        anchorName.setLabelText(Messages.CreateAnchorWizardPage_label_name);
        // Prefilled with a generated name, so the page is complete as soon as it opens.
        anchorName.setTextWithoutUpdate(WizardUtil.genSym("anchor")); //$NON-NLS-1$
        anchorName.doFillIntoGrid(composite, 2);
        LayoutUtil.setHorizontalGrabbing(anchorName.getTextControl(composite));
        anchorName.setDialogFieldListener(getAdapter());

        setControl(composite);
        setPageComplete(validate().isOK());
    }

    private IStatus validate() {
        IStatus status = OK_STATUS;
        if (Util.isNullOrEmpty(anchorName.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.CreateAnchorWizardPage_error_name_not_defined);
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

    public String getAnchorName() {
        return anchorName.getText();
    }
}
