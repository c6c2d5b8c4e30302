/*
 * Gives the Spring properties dialog simpler panels for nested values. The reference panel holds a
 * reference-type radio group and a reference text field. The value panel holds a type field with a
 * class browse button and a value text field. Both methods assign the composite and dialog-field
 * members from the superclass, so the rest of the dialog uses these controls. Edits to the text
 * and type fields notify the shared listener from getAdapter.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import com.privavik.eclipse.springframework.Messages;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NestedSpringPropertiesDialog extends SpringPropertiesDialog {

	public NestedSpringPropertiesDialog(IJavaProject theJavaProject, String theTitle, String theMessage, Object theEditData, 
			int theType, boolean isSpring2Config) {
		super(theJavaProject, theTitle, theMessage, theEditData, theType);
	}

	protected void createRefControl(Composite stackControl) {
		refComposite = new Composite(stackControl, SWT.NONE);
		// The four-column grid holds the radio group and the reference field in the same row
		// layout.
		refComposite.setLayout(new GridLayout(4, false));		
		GridData gd = new GridData(GridData.FILL_BOTH);
		refComposite.setLayoutData(gd);

		refTypeDF = getSelectionButtonDialogFieldGroup(refComposite, Messages.SpringPropertiesDialog_button_Reference_Type, new String[] {Messages.SpringPropertiesDialog_radio_Bean, Messages.SpringPropertiesDialog_radio_Local, Messages.SpringPropertiesDialog_radio_Parent}, 16, 4);
		
		referenceDF = getStringDialogField(refComposite, Messages.SpringPropertiesDialog_text_Reference, 4);		
		// Only the reference text field gets the adapter listener; the radio group is created here
		// without one.
		referenceDF.setDialogFieldListener(getAdapter());
		// Horizontal grabbing lets the text field widen when the dialog is resized.
		LayoutUtil.setHorizontalGrabbing(referenceDF.getTextControl(refComposite));					
	}
	
	protected void createValueControl(Composite stackControl) {
		valueComposite = new Composite(stackControl, SWT.NONE);
		// Three columns leave room for the type label, its text and the browse button.
		valueComposite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		valueComposite.setLayoutData(gd);

		valueTypeDF = createClassSelection(valueComposite, Messages.SpringPropertiesDialog_text_Type, 3);		
		LayoutUtil.setHorizontalGrabbing(valueTypeDF.getTextControl(valueComposite));
		
		// Normal and default selection of the browse button both run selectClass for the type
		// field, with the value-type dialog title and message.
		valueTypeDF.getChangeControl(valueComposite).addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {				
				selectClass(valueTypeDF, Messages.SpringPropertiesDialog_text_Value_type_selection, Messages.SpringPropertiesDialog_text_Select_value_type);
			}
				
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// The type field reports edits to the same adapter as the value field.
		valueTypeDF.setDialogFieldListener(getAdapter());		
		
		valueDF = getStringDialogField(valueComposite, Messages.SpringPropertiesDialog_text_Value, 3);
		valueDF.setDialogFieldListener(getAdapter());
		
		LayoutUtil.setHorizontalGrabbing(valueDF.getTextControl(valueComposite));					
	}
		
	/**
	 * Nested properties are always treated as a Spring 1 configuration.
	 */
	@Override
	protected boolean isSpring2Configuration() {
		return false;
	}
}
