/*
 * Collects the settings for a textarea element (name, rows, columns, wrap mode and initial text)
 * and hands them to CreateTextareaWizard as strings. createControl builds the fields in a
 * two-column grid and must run before any getter, because the fields are only created there. Edits
 * to the name, rows and columns fields go through the shared adapter to dialogFieldChanged, which
 * revalidates and updates the page status. The wrap combo and the initial-text field get no
 * listener, so changing them never triggers validation.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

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

public class CreateTextareaWizardPage
  extends NewCoreWizardPage
{
  private static final String PAGE_NAME = "CreateTextareaWizardPage"; //$NON-NLS-1$
 
  private static final String PAGE_TITLE = Messages.CreateTextareaWizardPage_title;
  private static final String PAGE_DESC = Messages.CreateTextareaWizardPage_description;

  private StringDialogField textareaName;
  private StringDialogField rows;
  private StringDialogField cols;
  private MultilineTextDialogField textareaValue;
  
  private ComboDialogField wrapType;
  
  public CreateTextareaWizardPage()
  {
    super( PAGE_NAME );
    
    setTitle( PAGE_TITLE );
    setDescription( PAGE_DESC );
    setImageDescriptor( WebDesignerImages.getDescriptor("wizard.textarea") ); //$NON-NLS-1$
  }
  
  public void createControl(Composite parent)
  {

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		textareaName = new StringDialogField();
		textareaName.setLabelText(Messages.CreateTextareaWizardPage_label_name); 

		// Prefilled with a generated name so the page does not start with the blank-name warning,
		// and the first completeness check can pass.
		textareaName.setTextWithoutUpdate(WizardUtil.genSym("textarea")); //$NON-NLS-1$
		textareaName.doFillIntoGrid(composite, 2);
		LayoutUtil.setHorizontalGrabbing(textareaName
				.getTextControl(composite));
		textareaName.setDialogFieldListener(getAdapter());

		rows = new StringDialogField();
		rows.setLabelText(Messages.CreateTextareaWizardPage_label_rows); 
		rows.doFillIntoGrid(composite, 2);
		rows.getTextControl(composite).setSize(5, -1);
		rows.setDialogFieldListener(getAdapter());
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		(rows.getTextControl(composite)).setLayoutData(gridData);
		
		cols = new StringDialogField();
		cols.setLabelText(Messages.CreateTextareaWizardPage_label_columns); 
		cols.doFillIntoGrid(composite, 2);
		cols.getTextControl(composite).setSize(5, -1);
		cols.setDialogFieldListener(getAdapter());
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		(cols.getTextControl(composite)).setLayoutData(gridData);
		
		wrapType = new ComboDialogField(SWT.READ_ONLY);
		wrapType.setLabelText(Messages.CreateTextareaWizardPage_label_wrap); 
		// The combo shows uiWrapSettings, but getWrap returns the htmlWrapSettings entry at the
		// same index, so the two arrays must stay in the same order and length.
		wrapType.setItems(ComboConstants.uiWrapSettings);
		wrapType.doFillIntoGrid(composite, 2);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		wrapType.getComboControl(composite).setLayoutData(gridData);
		
		textareaValue = new MultilineTextDialogField();
		textareaValue.setLabelText(Messages.CreateTextareaWizardPage_label_initial_text); 
		textareaValue.doFillIntoGrid(composite, 2);
		LayoutUtil.setHorizontalGrabbing(textareaValue.getTextControl(composite));

		initializeDefaults();
		setControl(composite);
		// isOK is true only for an OK status, so a warning as well as an error would mark the page
		// incomplete at creation.
		setPageComplete(validate().isOK());
	}


	private void initializeDefaults()
	{
		
	}

	/**
	 * Checks run in a fixed order and return at the first failure. A rows value that fails
	 * isEmptyOrPositive gives an ERROR even if cols is also bad, and the cols message appears only
	 * once rows passes. A blank name gives only a WARNING and is checked last, so the numeric
	 * errors take precedence over it.
	 */
	private IStatus validate()
	{
		IStatus status = OK_STATUS;

		if (!WizardUtil.isEmptyOrPositive(rows.getText()))
		{
			return new StatusInfo(IStatus.ERROR, Messages.CreateTextareaWizardPage_error_rows_not_integer);
		}
		if (!WizardUtil.isEmptyOrPositive(cols.getText()))
		{
			return new StatusInfo(IStatus.ERROR, Messages.CreateTextareaWizardPage_error_columns_not_integer);
		}
		if (Util.isNullOrEmpty(textareaName.getText()))
		{
			return new StatusInfo(IStatus.WARNING, Messages.CreateTextareaWizardPage_warning_name_is_blank);
		}
		
		return status;
	}

	protected void dialogFieldControlPressed(DialogField arg0)
	{
		// no controls with buttons		
	}

	protected void dialogFieldCustomButtonPressed(DialogField arg0, int arg1)
	{
		// no controls with buttons		
	}
	
	/**
	 * Invoked for the name, rows and cols fields through the listener set in createControl. Any
	 * change re-runs the whole validation rather than checking only the edited field.
	 */
	protected void dialogFieldChanged(DialogField field)
	{
		updateStatus(validate());
	}

	protected void dialogFieldListSelectionChanged(DialogField arg0)
	{
		// no list with selection changes	
	}

	protected void dialogFieldDoubleClicked(DialogField arg0)
	{
		// no double clicks
	}

  /**
   * Returns the raw field text; dropping empty values is left to CreateTextareaWizard.finishPage.
   */
  public String getTextareaName() {
  	return textareaName.getText();
  }

  public String getRows() {
  	return rows.getText();
  }

  public String getCols() {
  	return cols.getText();
  }

	public String getWrap() {
      int index = wrapType.getSelectionIndex();
      // nothing selected in the combo: no wrap attribute
      if (index < 0)
          return null;
      return ComboConstants.htmlWrapSettings[index];
  }

	public String getTextareaValue() {
		return textareaValue.getText();
  }

}
