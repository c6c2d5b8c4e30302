/*
 * Builds the properties page for a Struts hidden field: a two-column grid with a separator row,
 * then three labelled text fields. refresh fills them from the element's name, property and value
 * attributes, in that order. The managers are kept in fields because refresh needs them after
 * createPart has run.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsHiddenFieldPropertiesFormPart extends
		GenericPropertiesFormPart {
	private TextControlManager attributeNameTextManager;
	private TextControlManager propertyTextManager;
	private TextControlManager initialValueTextManager;
	private Text attributeName;
	private Text property;
	private Text initialValue;

	@Override
	public String getTitle() {
		return Messages.StrutsHiddenFieldPropertiesFormPart_title;
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		// The separator spans both columns with a 3-pixel height hint, so each label and text
		// field pair below it fills its own row.
		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);

		toolkit.createLabel(formBody,
				Messages.StrutsHiddenFieldPropertiesFormPart_label_attribute_name);
		attributeName = toolkit.createText(formBody, "");
		attributeName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		attributeNameTextManager = new TextControlManager(attributeName);

		toolkit.createLabel(formBody,
				Messages.StrutsHiddenFieldPropertiesFormPart_label_property);
		property = toolkit.createText(formBody, "");
		property.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		propertyTextManager = new TextControlManager(property);

		toolkit.createLabel(formBody,
				Messages.StrutsHiddenFieldPropertiesFormPart_label_initial_value);
		initialValue = toolkit.createText(formBody, "");
		initialValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		initialValueTextManager = new TextControlManager(initialValue);

		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		refreshText("name", attributeNameTextManager);
		refreshText("property", propertyTextManager);
		// The field labelled as the initial value edits the value attribute.
		refreshText("value", initialValueTextManager);
	}
}
