/*
 * Builds a two-column properties form for a button, with name and value text fields and a
 * read-only type combo, and keeps them in step with the element's attributes. createPart creates
 * each control and its manager. refresh depends on those managers: it reads "name", "value" and
 * "type" from formInput and gives each text manager a new XMLStringManipulator bound to its
 * attribute.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Properties form part for buttons
 */
public class ButtonPropertiesFormPart extends GenericPropertiesFormPart {
	/** button properties */
	private Text buttonName;
	private Text buttonValue;
	private ComboPart typeCombo;

	/** text/combo managers */
	private TextControlManager buttonNameTextManager;
	private TextControlManager buttonValueTextManager;
	private ComboPartControlManager typeComboManager;
	
	public String getTitle() {
		return Messages.ButtonPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);

		// name
		toolkit.createLabel(formBody, Messages.ButtonPropertiesFormPart_label_name);
		buttonName = toolkit.createText(formBody, "");
		buttonName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonNameTextManager = new TextControlManager(buttonName);

		// value
		toolkit.createLabel(formBody, Messages.ButtonPropertiesFormPart_label_value);
		buttonValue = toolkit.createText(formBody, "");
		buttonValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonValueTextManager = new TextControlManager(buttonValue);

		// type
		toolkit.createLabel(formBody, Messages.ButtonPropertiesFormPart_label_type);
		typeCombo = new ComboPart();
		typeCombo.createControl(formBody, toolkit, SWT.READ_ONLY);
		for (int i = 0; i < ComboConstants.uiButtonTypes.length; i++) {
			typeCombo.add(ComboConstants.uiButtonTypes[i]);
		}
		// The combo shows uiButtonTypes while the manager is given htmlButtonTypes, so the two
		// arrays must list types in the same order: combo item i stands for HTML type i.
		typeComboManager = new ComboPartControlManager("type", typeCombo, ComboConstants.htmlButtonTypes);
		typeCombo.addSelectionListener(typeComboManager);

		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		XMLStringManipulator manipulator = new XMLStringManipulator(formInput, "name");
		buttonName.setText(manipulator.getValue());
		buttonNameTextManager.setXMLStringManipulator(manipulator);
		manipulator = new XMLStringManipulator(formInput, "value");
		buttonValue.setText(manipulator.getValue());
		buttonValueTextManager.setXMLStringManipulator(manipulator);
		// The stored type text is mapped back to a combo index through getTypeIndex before
		// initialSelect applies it.
		typeComboManager.initialSelect(getTypeIndex((String)formInput.getPropertyValue("type")));
	}

	/**
	 * Scans htmlButtonTypes with a case-insensitive compare, so a stored value that differs from
	 * entry i only in letter case still gives i. Returns -1 when no entry matches.
	 */
	private int getTypeIndex(String value) {
		for (int i = 0; i < ComboConstants.htmlButtonTypes.length; i++) {
			if (ComboConstants.htmlButtonTypes[i].compareToIgnoreCase(value) == 0) {
				return i;
			}
		}
		return -1;
	}
}
