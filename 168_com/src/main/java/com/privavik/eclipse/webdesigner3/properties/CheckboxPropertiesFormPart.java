/*
 * Presents a two-column properties form for a checkbox, with group and value text fields and a box
 * for the checked state. Text edits go through TextControlManagers, which refresh supplies with
 * manipulators for the "name" and "value" attributes. The box has its own CheckboxControlManager,
 * which listens for clicks and is tied to "checked". refresh uses the managers, so it must follow
 * createPart.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * properties form part for checkboxes
 */
public class CheckboxPropertiesFormPart extends GenericPropertiesFormPart {
	/** checkbox group, value, and selection state */
	private Text cbGroup;
	private Text cbLabel;
	private Button cbState;

	/** text control managers */
	private TextControlManager cbGroupTextManager;
	private TextControlManager cbLabelTextManager;

	public String getTitle() {
		return Messages.CheckboxPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);

		// checkbox group
		toolkit.createLabel(formBody, Messages.CheckboxPropertiesFormPart_label_group);
		cbGroup = toolkit.createText(formBody, "");
		cbGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The group field edits the element's "name" attribute, and the label field below edits
		// "value", as refresh shows.
		cbGroupTextManager = new TextControlManager(cbGroup);

		// checkbox label
		toolkit.createLabel(formBody, Messages.CheckboxPropertiesFormPart_label_value);
		cbLabel = toolkit.createText(formBody, "");
		cbLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cbLabelTextManager = new TextControlManager(cbLabel);

		// checbox state
		toolkit.createLabel(formBody, Messages.CheckboxPropertiesFormPart_label_selected);
		cbState = toolkit.createButton(formBody, "", SWT.CHECK);
		// The manager is not stored; refresh sets the box itself from isPropertySet("checked").
		cbState.addSelectionListener(new CheckboxControlManager("checked", cbState));

		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		XMLStringManipulator manipulator = new XMLStringManipulator(formInput, "name");
		cbGroup.setText(manipulator.getValue());
		cbGroupTextManager.setXMLStringManipulator(manipulator);
		manipulator = new XMLStringManipulator(formInput, "value");
		cbLabel.setText(manipulator.getValue());
		cbLabelTextManager.setXMLStringManipulator(manipulator);
		cbState.setSelection(formInput.isPropertySet("checked"));
	}
}
