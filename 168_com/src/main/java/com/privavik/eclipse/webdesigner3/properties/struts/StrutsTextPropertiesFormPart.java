/*
 * Builds a form page for a Struts text input tag with five label and text rows, each wrapped in a
 * TextControlManager. refresh copies the name, property, value, size and maxlength attributes into
 * those rows, so createPart must run before refresh.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsTextPropertiesFormPart extends GenericPropertiesFormPart {

	private Text attributeName;

	private WebdesignerFormPart.TextControlManager attributeNameTextManager;

	private Text property;

	private WebdesignerFormPart.TextControlManager propertyTextManager;

	private Text initialValue;

	private WebdesignerFormPart.TextControlManager initialValueTextManager;

	private Text charWidth;

	private WebdesignerFormPart.TextControlManager charWidthTextManager;

	private Text maxChars;

	private WebdesignerFormPart.TextControlManager maxCharsTextManager;

	public String getTitle() {
		return Messages.StrutsTextPropertiesFormPart_title;
	}

	/**
	 * Two columns, a label and then its field in each row, with the separator spanning both
	 * columns.
	 */
	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);

		toolkit.createLabel(formBody, Messages.StrutsTextPropertiesFormPart_label_attribute_name);
		attributeName = toolkit.createText(formBody, "");
		attributeName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		attributeNameTextManager = new WebdesignerFormPart.TextControlManager(
				attributeName);

		toolkit.createLabel(formBody, Messages.StrutsTextPropertiesFormPart_label_property);
		property = toolkit.createText(formBody, "");
		property.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		propertyTextManager = new WebdesignerFormPart.TextControlManager(property);

		toolkit.createLabel(formBody, Messages.StrutsTextPropertiesFormPart_label_initial_value);
		initialValue = toolkit.createText(formBody, "");
		initialValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		initialValueTextManager = new WebdesignerFormPart.TextControlManager(
				initialValue);

		toolkit.createLabel(formBody, Messages.StrutsTextPropertiesFormPart_label_char_width);
		charWidth = toolkit.createText(formBody, "");
		// The char width and max chars fields get a fixed 30 pixel width and sit at the start of
		// their column instead of filling it, unlike the three rows above.
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		charWidth.setLayoutData(gd);
		charWidthTextManager = new WebdesignerFormPart.TextControlManager(
				charWidth);

		toolkit.createLabel(formBody, Messages.StrutsTextPropertiesFormPart_label_max_chars);
		maxChars = toolkit.createText(formBody, "");
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		maxChars.setLayoutData(gd);
		maxCharsTextManager = new WebdesignerFormPart.TextControlManager(
				maxChars);

		// Paints toolkit borders around the text controls created directly in formBody.
		toolkit.paintBordersFor(formBody);
	}

	/**
	 * Each manager is fed from its tag attribute: the char width row from size and the max chars
	 * row from maxlength, with the other three rows from name, property and value.
	 */
	public void refresh() {
		refreshText("name", attributeNameTextManager);
		refreshText("property", propertyTextManager);
		refreshText("value", initialValueTextManager);
		refreshText("size", charWidthTextManager);
		refreshText("maxlength", maxCharsTextManager);

	}
}
