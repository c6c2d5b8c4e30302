/*
 * Adds a size field and a multiple-selection check box to the inherited combo box properties form,
 * for a list-style select. createComponentEditingControls places both after the inherited
 * controls, and refresh loads size and the presence of multiple before the inherited refresh runs.
 * While multiple is on, toggling an option sets or removes only that option's selected attribute;
 * otherwise the inherited behaviour applies.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public final class ListPropertiesFormPart extends
		ComboboxPropertiesFormPart {

	private TextControlManager sizeFieldManager;

	private Text sizeField;

	private Button allowsMultiple;

	public void refresh() {
		XMLStringManipulator stringManipulator = new XMLStringManipulator(
				formInput, "size"); //$NON-NLS-1$
		sizeField.setText(stringManipulator.getValue());
		sizeFieldManager.setXMLStringManipulator(stringManipulator);

		allowsMultiple
				.setSelection(formInput.isPropertySet("multiple")); //$NON-NLS-1$
		// Own fields are filled first, then the inherited controls are refreshed.
		super.refresh();
	}

	protected void createComponentEditingControls(Composite formBody,
			FormToolkit toolkit) {
		super.createComponentEditingControls(formBody, toolkit);
		
		toolkit.createLabel(formBody, Messages.ListPropertiesFormPart_label_size);
		sizeField = toolkit.createText(formBody, ""); //$NON-NLS-1$
		sizeField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sizeFieldManager = new TextControlManager(sizeField);
		
		// Blank label takes the label column so the check box lines up under the size field.
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		allowsMultiple = toolkit.createButton(formBody, Messages.ListPropertiesFormPart_check_multiple_selection, SWT.CHECK);
		// The first listener keeps the multiple attribute in step; the second reacts when the box
		// is cleared.
		allowsMultiple.addSelectionListener(new CheckboxControlManager("multiple", allowsMultiple)); //$NON-NLS-1$
		allowsMultiple.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                // After clearing multiple with several options checked, the first checked option
                // is toggled on again, now through the inherited single-selection branch of
                // toggleSelected.
                if (!allowsMultiple.getSelection()) {
                    Object[] checked = options.getChecked();
                    if (checked.length > 1) {
                        toggleSelected((IDOMElement)checked[0], true);
                    }
                }
            }});
		
	}

	public String getTitle() {
		return Messages.ListPropertiesFormPart_title;
	}
	
	/**
	 * Branches on the check box at call time: with multiple on, each option is set or cleared by
	 * itself; otherwise the inherited toggle handles it.
	 */
	protected void toggleSelected(IDOMElement element, boolean checked) {
	    if (allowsMultiple.getSelection()) {
            if (checked)
                element.setAttribute("selected", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
            else
                element.removeAttribute("selected"); //$NON-NLS-1$
	    } else {
	        super.toggleSelected(element, checked);
	    }
	}
}
