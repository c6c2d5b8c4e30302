/*
 * Builds a two-column properties page with one text field, labelled with the bean-name message,
 * which refresh fills from the element's linkName attribute.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsAnchorPropertiesFormPart extends GenericPropertiesFormPart {

	private TextControlManager anchorTextControlManager;
	
	@Override
	public String getTitle() {
		return Messages.StrutsAnchorPropertiesFormPart_title;
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);
		anchorTextControlManager = createTextField(Messages.StrutsAnchorPropertiesFormPart_label_bean_name, formBody, toolkit);
		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		// The field edits the linkName attribute, even though its label is the bean-name message.
		refreshText("linkName", anchorTextControlManager);
	}
}
