/*
 * Wizard page for a JSF selectOneRadio tag, built on the selection-component page.
 * createSpecificControlsAboveTabFolder builds a two-button radio group that chooses horizontal or
 * vertical layout. appendSpecificInputAttributeValues turns that choice and two class fields into
 * attributes.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CreateRadioButtonGroupWizardPage extends
		SelectionComponentWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreateRadioButtonGroupWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFRadioButtonGroup"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateRadioButtonGroupWizardPage_title;

	/**
	 * Creates wizard page for the 'selectOneRadio' JSF component.
	 */
	public CreateRadioButtonGroupWizardPage() {
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.radio.group"); //$NON-NLS-1$
	}

	/**
	 * Button 0 of this group is the horizontal choice and button 1 the vertical one; the order of
	 * the labels in createSpecificControlsAboveTabFolder fixes these indexes.
	 */
	private SelectionButtonDialogFieldGroup layout;
	private StringDialogField enabledClass;
	private StringDialogField disabledClass;

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#appendSpecificInputAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificInputAttributeValues(StringBuffer xml) {
		// Only the vertical choice writes an attribute, layout="pageDirection"; with button 0
		// selected nothing is written, and the layout is left to the tag's default.
		if(layout.isSelected(1))
			WizardUtil.addAttribute(xml, "layout", "pageDirection"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, enabledClass, "enabledClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, disabledClass, "disabledClass"); //$NON-NLS-1$
	}

	protected void createSpecificControlsAboveTabFolder(Composite composite) {
		// The final 2 is the number of columns for the buttons, so both choices sit on one row.
		layout = new SelectionButtonDialogFieldGroup(
			SWT.RADIO,
			new String[] {
				Messages.CreateRadioButtonGroupWizardPage_text_horizontal_direction,
				Messages.CreateRadioButtonGroupWizardPage_text_vertical_direction },
			2);
		layout.setDialogFieldListener(getAdapter());
		layout.setLabelText(Messages.CreateRadioButtonGroupWizardPage_combo_layout); 
			layout.doFillIntoGrid(composite, 3);
		// Selecting button 0 once the group is in the grid makes horizontal the starting choice,
		// so a page left untouched emits no layout attribute.
		layout.setSelection(0, true);
	}

}
