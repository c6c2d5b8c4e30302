/*
 * Drives the attribute list field of a JSF wizard page. Custom button 0 opens NewAttributeWizard
 * to create an attribute, while button 1 and a double-click open it on the single selected
 * attribute. Both kinds of wizard get the config, the list's current elements and the Java project
 * from page.getJSFWizard(). After an edit, and whenever the field reports a change, the page is
 * validated again and its status is updated.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.jsf.facesmodel.Attribute;

import java.util.List;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;

public final class AttributeListAdapter implements IListAdapter, IDialogFieldListener
{
	
	private final JSFWizardPage page;
	
	public AttributeListAdapter(JSFWizardPage page)
	{
		this.page = page;
	}
	
	public void customButtonPressed(ListDialogField field, int index)
	{
		switch (index)
		{
			case 0:	// new attribute
				createAttribute(field);
				break;
				
			case 1: // edit attribute
				editAttribute(field);
				break;
				
			default:
				throw new IllegalStateException("There's no button: " + index);
		}
	}
	
	private void createAttribute(ListDialogField field)
	{
		JSFWizard jsfWizard = page.getJSFWizard();
		NewAttributeWizard wizard = new NewAttributeWizard(jsfWizard.getConfig(), field.getElements(), jsfWizard.getJavaProject());
		WizardUtil.launchWizard(wizard);
		
		// Only a non-null element from the finished wizard is appended, so otherwise the list
		// stays unchanged.
		Attribute attribute = (Attribute) wizard.getElement();
		if (attribute != null)
			field.addElement(attribute);
	}
	
	private void editAttribute(ListDialogField field)
	{
		List elements = field.getSelectedElements();
		// With zero or several attributes selected, editing does nothing, which matches the button
		// state set in selectionChanged.
		if (elements.size() == 1)
		{
			JSFWizard jsfWizard = page.getJSFWizard();
			NewAttributeWizard wizard = new NewAttributeWizard(jsfWizard.getConfig(), (Attribute) elements.get(0), field.getElements(), jsfWizard.getJavaProject());
			WizardUtil.launchWizard(wizard);
			
			// Nothing is added here: the list is redrawn to show the edited attribute, and then
			// the page is validated again through dialogFieldChanged.
			field.refresh();
			dialogFieldChanged(field);
		}
	}

	public void selectionChanged(ListDialogField field)
	{
		field.enableButton(1, field.getSelectedElements().size() == 1);
	}

	public void doubleClicked(ListDialogField field)
	{
		editAttribute(field);
	}

	public void dialogFieldChanged(DialogField field)
	{
		page.updateStatus(page.validate());
	}
}
