/*
 * Lays out one page of labelled text fields for a radio tag and hands their text to the wizard.
 * createControl builds the fields in a two-column grid, registers the superclass adapter as
 * listener on each, applies defaults, and marks the page complete from validate. validate adds one
 * rule on top of the superclass check: the value field must not be empty. The property field is
 * not declared here and comes from StrutsWizardPage.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateStrutsRadioWizardPage extends StrutsWizardPage {
  private static final String PAGE_NAME = "CreateStrutsRadioWizardPage";

  private static final String PAGE_TITLE = Messages.CreateStrutsRadioWizardPage_title;

  private static final String PAGE_DESC = Messages.CreateStrutsRadioWizardPage_description;

  private StringDialogField name;

  private StringDialogField idName;

  private StringDialogField value;

  public CreateStrutsRadioWizardPage() {
    super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.radio"); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt
   * .widgets.Composite)
   */
  public void createControl(Composite parent) {
    initializeDialogUnits(parent);

    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    name = new StringDialogField();
    name.setLabelText(Messages.CreateStrutsRadioWizardPage_label_attribute_name);
    // With two columns, the label and its text box share one row of the two-column grid.
    // Horizontal grabbing then lets the text box widen with the page.
    name.doFillIntoGrid(composite, 2);
    name.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(name.getTextControl(composite));

    idName = new StringDialogField();
    idName.setLabelText(Messages.CreateStrutsRadioWizardPage_label_id_name);
    idName.doFillIntoGrid(composite, 2);
    idName.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(idName.getTextControl(composite));

    // property belongs to StrutsWizardPage, but it is created and placed here like the page's own
    // fields.
    property = new StringDialogField();
    property.setLabelText(Messages.CreateStrutsRadioWizardPage_label_property);
    property.doFillIntoGrid(composite, 2);
    property.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));

    value = new StringDialogField();
    value.setLabelText(Messages.CreateStrutsRadioWizardPage_label_value);
    value.doFillIntoGrid(composite, 2);
    value.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(value.getTextControl(composite));

    // initializeDefaults is inherited, since this class does not override it.
    initializeDefaults();
    setControl(composite);

    // Validating once after the defaults are applied sets the starting Finish state. Unless the
    // defaults fill the value field, the page starts incomplete.
    IStatus status = validate();
    setPageComplete(status.isOK());
  }

  protected IStatus validate() {
    IStatus status = super.validate();
    // This is an identity comparison, so the value check runs only when the superclass returned
    // the OK_STATUS instance itself. Any other status from the superclass is returned unchanged.
    if (status == OK_STATUS) {
      // For example, a blank value gives an ERROR status with the blank-value message even when
      // name and idName are filled.
      if (Util.isNullOrEmpty(value.getText())) {
        status = new StatusInfo(IStatus.ERROR,
            Messages.CreateStrutsRadioWizardPage_error_value_is_blank);
      }
    }
    return status;
  }

  /**
   * Returns the text that the wizard writes as the name attribute.
   */
  public String getCheckboxName() {
    return name.getText();
  }

  public String getValue() {
    return value.getText();
  }

  public String getIdName() {
    return idName.getText();
  }
}
