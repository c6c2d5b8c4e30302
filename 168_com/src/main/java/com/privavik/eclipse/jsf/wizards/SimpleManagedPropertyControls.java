/*
 * Controls for a managed property that holds one plain value: a text field and a "null value"
 * checkbox on their own pane. The parent uses a StackLayout, and activate brings this pane to the
 * top. Checking the box saves the text in oldValue, then clears and disables the field; unchecking
 * restores the saved text. initialize loads a ManagedProperty into the controls. fillProperty
 * writes back either a null value or the trimmed text and clears list and map entries.
 * createControls must run first, since every other method uses the fields it sets.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SimpleManagedPropertyControls implements IManagePropertyValueControls {
	private Composite pane;
	private Composite parent;
	private SelectionButtonDialogField nullValue;
	private StringDialogField valueEntry;
	/**
	 * Text saved when the null checkbox is checked, so unchecking can put it back.
	 */
	private String oldValue;

	public void activate() {
		// The parent's layout is cast to StackLayout, so createControls must be given a parent
		// that uses one.
		StackLayout sl = (StackLayout) parent.getLayout();
		sl.topControl = pane;
		parent.layout();
	}

	private void createContents(final Composite theParent, final IDialogFieldListener theListener) {
		valueEntry = JSFPageUtil.createTextField(theParent, IWizardStrings.PROPERTY_PROPERTY_VALUE, theListener);
		// An empty cell comes before the checkbox in the pane's three-column grid.
		DialogField.createEmptySpace(theParent); // empty spot		
		nullValue = JSFPageUtil.createCheckbox(theParent, theListener, IWizardStrings.NULL_VALUE);
	}

	public void createControls(Composite theParent, final IDialogFieldListener theDialogFieldListener, final IStringButtonAdapter theStringButtonAdapter, final IListAdapter theListAdapter) {
		parent = theParent;
		pane = new Composite(theParent, SWT.NONE);
		pane.setLayout(new GridLayout(3, false));
		createContents(pane, theDialogFieldListener);
		
	}

	/**
	 * Always OK, because any text or a null value is accepted.
	 */
	public IStatus validate() {
		return StatusInfo.OK_STATUS;
	}
	
	public void inactivate() {
	}

	public void fieldChanged(DialogField theField) {
		// Only the null checkbox changes the field state; edits to the text are ignored here.
		if (theField == nullValue) {
			refresh();
		}
	}

	private void refresh() {
		if (nullValue.isSelected()) {
			oldValue = valueEntry.getText();
			valueEntry.setText("");
			valueEntry.getTextControl(parent).setEnabled(false);
		} else {
			valueEntry.setText(oldValue);
			valueEntry.getTextControl(parent).setEnabled(true);
		}
	}
	
	public void customButtonPressed(DialogField theField, int theIndex) {
		
	}

	public void listSelectionChanged(DialogField theField) {
		
	}

	public void fieldDoubleClicked(DialogField theField) {
		
	}

	public void fillProperty(ManagedProperty managedProperty) {
		// List and map entries are cleared so that only the single value, or a null, remains on
		// the property.
		managedProperty.setListEntries(null);
		managedProperty.setMapEntries(null);
		if (nullValue.isSelected()) {
			managedProperty.setNullValue();
		} else {
			managedProperty.setValue(valueEntry.getText().trim());
		}
	}

	/**
	 * The stored value is put in the field before refresh, which keeps it in oldValue, so unchecking
	 * the box brings it back. A TYPE_NULL type or an empty value starts with the box checked.
	 */
	public void initialize(ManagedProperty property) {
		oldValue = property.getValue();
		if (property.getType() == ManagedProperty.TYPE_NULL || Util.isNullOrEmpty(oldValue)) {
			nullValue.setSelection(true);
		} else {
			nullValue.setSelection(false);
		}
		valueEntry.setText(Util.isNullOrEmpty(property.getValue()) ? "" : property.getValue());
		refresh();
	}
}
