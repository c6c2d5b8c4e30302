/*
 * Handles the buttons and events of a property list. Button 0 opens NewPropertyWizard to create a
 * property and adds a non-null result. Button 1 and a double click edit the single selected
 * property in place, then refresh the list and revalidate. selectionChanged enables button 1 only
 * when exactly one row is selected. Any field change reruns the page validation and shows its
 * status.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.jsf.facesmodel.Property;

import java.util.List;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;

/**
 * List adapter and field listener for the property list.
 */
public final class PropertyListAdapter implements IListAdapter, IDialogFieldListener {
	private final JSFWizardPage page;
	
	public PropertyListAdapter(final JSFWizardPage thePage) {
		page = thePage;
	}

	/**
	 * creates a new property and adds it to the list
	 * 
	 * @param theField
	 */
	private void createProperty(ListDialogField theField) {
		final JSFWizard parent = page.getJSFWizard();
		// The wizard is given the current list contents and the parent wizard's Java project and
		// config.
		final NewPropertyWizard ma = new NewPropertyWizard(theField.getElements(), parent.getJavaProject(), parent.getConfig());
		WizardUtil.launchWizard(ma);
		final Property property = (Property) ma.getElement();
		// A null element leaves the list unchanged.
		if (property != null) {
			theField.addElement(property);
		}
	}

	public void customButtonPressed(final ListDialogField theField, final int theIndex) {
		switch (theIndex) {
			case 0 :
				createProperty(theField);
				break;
			case 1 :
				editProperty(theField);
				break;
			default :
				// Only indexes 0 and 1 are handled; any other button index throws
				// IllegalStateException.
				throw new IllegalStateException("There's no button: " + theIndex);
		}
	}

	/**
	 * double click operation
	 */
	public void doubleClicked(ListDialogField theField) {
		editProperty(theField);
	}

	/**
	 * edit a property
	 * 
	 * @param theField
	 */
	private void editProperty(ListDialogField theField) {
		final List selected = theField.getSelectedElements();
		// With no selection or several selected rows, nothing is edited.
		if (selected.size() == 1) {
			final JSFWizard parent = page.getJSFWizard();
			final NewPropertyWizard ma = new NewPropertyWizard((Property) selected
					.get(0), theField.getElements(), parent.getJavaProject(), parent
					.getConfig());
			WizardUtil.launchWizard(ma);
			// The property is changed in place, so the list is only refreshed and then revalidated
			// through dialogFieldChanged.
			theField.refresh();
			dialogFieldChanged(theField);
		}
	}

	public void selectionChanged(ListDialogField theField) {
		// Keeps the edit button in step with the rule in editProperty, which needs exactly one
		// selected row.
		theField.enableButton(1, theField.getSelectedElements().size() == 1);
	}

	public void dialogFieldChanged(final DialogField theField) {
		page.updateStatus(page.validate());
	}
}
