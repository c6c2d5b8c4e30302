/*
 * Lays out the textarea page: attribute name, the inherited property field, initial value, rows
 * and cols, placed in a two-column grid. Each field reports changes to the superclass adapter.
 * After the inherited defaults are applied, the page takes its completeness from the superclass
 * validate, which this class does not override. The getters return raw field text for the wizard
 * to turn into attributes.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateStrutsTextareaWizardPage extends StrutsWizardPage {
  private static final String PAGE_NAME = "CreateStrutsTextareaWizardPage";

  private static final String PAGE_TITLE = Messages.CreateStrutsTextareaWizardPage_title;

  private static final String PAGE_DESC = Messages.CreateStrutsTextareaWizardPage_description;

  private StringDialogField attributeName;

  private StringDialogField initialValue;

  /**
   * Holds the row count as plain text.
   */
  private StringDialogField rows;

  /**
   * Holds the column count as plain text.
   */
  private StringDialogField cols;

  public CreateStrutsTextareaWizardPage() {
    super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.textarea"); //$NON-NLS-1$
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

    attributeName = new StringDialogField();
    attributeName
        .setLabelText(Messages.CreateStrutsTextareaWizardPage_label_attribute_name);
    attributeName.doFillIntoGrid(composite, 2);
    attributeName.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(attributeName.getTextControl(composite));

    // property is declared in StrutsWizardPage and created here.
    property = new StringDialogField();
    property.setLabelText(Messages.CreateStrutsTextareaWizardPage_label_property);
    property.doFillIntoGrid(composite, 2);
    property.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));
    property.setDialogFieldListener(getAdapter());

    initialValue = new StringDialogField();
    initialValue
        .setLabelText(Messages.CreateStrutsTextareaWizardPage_label_initial_value);
    initialValue.doFillIntoGrid(composite, 2);
    initialValue.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(initialValue.getTextControl(composite));

    rows = new StringDialogField();
    rows.setLabelText(Messages.CreateStrutsTextareaWizardPage_label_rows);
    rows.doFillIntoGrid(composite, 2);
    // rows and cols keep a narrow box instead of taking the horizontal grabbing used for the wider
    // text fields.
    rows.getTextControl(composite).setSize(5, -1);
    rows.setDialogFieldListener(getAdapter());
    // A fresh GridData with grabExcessHorizontalSpace false replaces the text box's layout data.
    // The rows box therefore does not stretch to the row width.
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    rows.getTextControl(composite).setLayoutData(gridData);

    cols = new StringDialogField();
    cols.setLabelText(Messages.CreateStrutsTextareaWizardPage_label_cols);
    cols.doFillIntoGrid(composite, 2);
    cols.getTextControl(composite).setSize(5, -1);
    cols.setDialogFieldListener(getAdapter());
    // The same non-stretching layout is applied to cols, with its own GridData instance.
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    cols.getTextControl(composite).setLayoutData(gridData);

    // The inherited initializeDefaults runs before setControl and before the first validation.
    initializeDefaults();
    setControl(composite);

    // The superclass rule alone decides whether Finish starts enabled.
    IStatus status = validate();
    setPageComplete(status.isOK());
  }

  public String getAttributeName() {
    return attributeName.getText();
  }

  public String getInitialValue() {
    return initialValue.getText();
  }

  /**
   * Returns the text unparsed, and an empty string means the wizard omits rows.
   */
  public String getRows() {
    return rows.getText();
  }

  public String getCols() {
    return cols.getText();
  }
}
