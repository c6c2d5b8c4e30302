/*
 * Lays out the text or password field page, with the password flag choosing its title, its
 * description and whether a redisplay checkbox is added. createControl places the text fields in a
 * two-column grid, with the inherited property field among them, and adds the label and checkbox
 * in password mode. It then runs the overridden initializeDefaults and sets completeness from the
 * superclass validate. The getters return raw text, and getRedisplay returns the checkbox state.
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

public class CreateStrutsTextfieldWizardPage extends StrutsWizardPage {
  private static final String PAGE_NAME = "CreateStrutsTextfieldWizardPage";

  private StringDialogField attributeName;

  private StringDialogField initialValue;

  /**
   * Holds the visible width in characters, which the wizard writes as size.
   */
  private StringDialogField charWidth;

  /**
   * Holds the maximum character count, which the wizard writes as maxlength.
   */
  private StringDialogField maxChars;

  /**
   * Set in the constructor and used for the checkbox and for the defaults.
   */
  private boolean password;

  /**
   * Null unless the page was built in password mode and createControl has run.
   */
  private SelectionButtonDialogField redisplay;

  public CreateStrutsTextfieldWizardPage(boolean password) {
    // The ternaries pick the title and description for the mode. The fourth argument is the same
    // in both modes.
    super(PAGE_NAME, password ? Messages.CreateStrutsTextfieldWizardPage_title_password_mode
        : Messages.CreateStrutsTextfieldWizardPage_title_textfield_mode,
        password ? Messages.CreateStrutsTextfieldWizardPage_description_password_mode
            : Messages.CreateStrutsTextfieldWizardPage_description_textfield_mode,
        "wizard.textareapass"); //$NON-NLS-1$
    this.password = password;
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
        .setLabelText(Messages.CreateStrutsTextfieldWizardPage_label_attribute_name);
    attributeName.doFillIntoGrid(composite, 2);
    attributeName.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(attributeName.getTextControl(composite));

    // property is declared in StrutsWizardPage and created here.
    property = new StringDialogField();
    property.setLabelText(Messages.CreateStrutsTextfieldWizardPage_label_property);
    property.doFillIntoGrid(composite, 2);
    property.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));
    property.setDialogFieldListener(getAdapter());

    initialValue = new StringDialogField();
    initialValue
        .setLabelText(Messages.CreateStrutsTextfieldWizardPage_label_initial_value);
    initialValue.doFillIntoGrid(composite, 2);
    initialValue.setDialogFieldListener(getAdapter());
    LayoutUtil.setHorizontalGrabbing(initialValue.getTextControl(composite));

    charWidth = new StringDialogField();
    charWidth
        .setLabelText(Messages.CreateStrutsTextfieldWizardPage_label_char_width);
    charWidth.doFillIntoGrid(composite, 2);
    charWidth.getTextControl(composite).setSize(5, -1);
    charWidth.setDialogFieldListener(getAdapter());
    // A new GridData with grabExcessHorizontalSpace false replaces the layout data set by
    // doFillIntoGrid. The width field therefore stays narrow rather than stretching.
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    charWidth.getTextControl(composite).setLayoutData(gridData);

    maxChars = new StringDialogField();
    maxChars
        .setLabelText(Messages.CreateStrutsTextfieldWizardPage_label_max_chars);
    maxChars.doFillIntoGrid(composite, 2);
    maxChars.getTextControl(composite).setSize(5, -1);
    maxChars.setDialogFieldListener(getAdapter());
    // maxChars gets its own GridData with the same non-stretching setting.
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    maxChars.getTextControl(composite).setLayoutData(gridData);

    // The bare label fills the first column and the checkbox fills one column, which completes a
    // row of the two-column grid. The checkbox has no label text of its own and no listener.
    if (password) {
      Label label = new Label(composite, SWT.NONE);
      label
          .setText(Messages.CreateStrutsTextfieldWizardPage_label_redisplay);
      redisplay = new SelectionButtonDialogField(SWT.CHECK);
      redisplay.doFillIntoGrid(composite, 1);
    }
    
    // Runs after the checkbox exists, so the override below can select it.
    initializeDefaults();
    setControl(composite);

    // The superclass rule alone decides whether Finish starts enabled.
    IStatus status = validate();
    setPageComplete(status.isOK());
  }

  /**
   * Replaces the superclass defaults without calling super, so only the redisplay default is set
   * here.
   */
  protected void initializeDefaults() {
    // The guard is needed because redisplay is created only in password mode.
    if (password) {
      redisplay.setSelection(true);
    }
  }

  public String getAttributeName() {
    return attributeName.getText();
  }

  public String getInitialValue() {
    return initialValue.getText();
  }

  public String getCharWidth() {
    return charWidth.getText();
  }

  public String getMaxChars() {
    return maxChars.getText();
  }

  /**
   * Valid only in password mode after createControl, because redisplay is null otherwise. The
   * wizard reads it only in password mode.
   */
  public boolean getRedisplay() {
    return redisplay.isSelected();
  }
}
