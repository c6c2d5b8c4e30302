/*
 * Lays out the inputs for a Struts messages tag: id, bean name, the inherited property field and a
 * message checkbox. CreateStrutsMessagesWizard reads them through the getters once the wizard
 * finishes. createControl builds the fields in a two-column grid. validate always returns OK, so
 * the page is marked complete as soon as it is built and every field is optional.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CreateStrutsMessagesWizardPage extends StrutsWizardPage {

    private static final String PAGE_NAME = "CreateStrutsMessagesWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsMessagesWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsMessagesWizardPage_description;

    private StringDialogField name;
    private StringDialogField id;
    private SelectionButtonDialogField message;

    public CreateStrutsMessagesWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.messages"); //$NON-NLS-1$
    }

    public void createControl( Composite parent ) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: each text field fills a whole row with its label and text, while the
        // message row pairs a separate Label with the checkbox.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        id = new StringDialogField();
        id.setLabelText(Messages.CreateStrutsMessagesWizardPage_label_id);
        id.doFillIntoGrid(composite, 2);
        id.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(id.getTextControl(composite));

        name = new StringDialogField();
        name.setLabelText(Messages.CreateStrutsMessagesWizardPage_label_bean_name);
        name.doFillIntoGrid(composite, 2);
        name.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(name.getTextControl(composite));

        property = new StringDialogField();
        property.setLabelText(Messages.CreateStrutsMessagesWizardPage_label_property);
        property.doFillIntoGrid(composite, 2);
        property.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));

        // The checkbox is filled into one column and is given no label text of its own, so this
        // plain Label fills the first cell of its row.
        Label label = new Label( composite, SWT.NONE );
        label.setText(Messages.CreateStrutsMessagesWizardPage_label_message);
        message = new SelectionButtonDialogField(SWT.CHECK);
        message.doFillIntoGrid(composite, 1);

        // No initializeDefaults is declared in this class, so the inherited one runs here, after
        // all fields exist.
        initializeDefaults();

        setControl(composite);
        IStatus status = validate();
        setPageComplete(status.isOK());
    }

    /**
     * No field on this page is required, so the status is always OK and the page is marked
     * complete in createControl.
     */
    protected IStatus validate() {
        IStatus status = OK_STATUS;

        return status;
    }

    public String getMessagesName() {
        return name.getText();
    }

    public String getId() {
        return id.getText();
    }

    public boolean isMessage() {
        // True when the checkbox is ticked; the wizard writes it as the message attribute.
        return message.isSelected();
    }
}
