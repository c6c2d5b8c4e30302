package com.privavik.eclipse.webdesigner3.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The form of an input of type hidden (FormPartFactory loads it by name): its name and value.
 */
public class HiddenFieldPropertiesFormPart extends GenericPropertiesFormPart {

	private TextControlManager name;

	private TextControlManager value;

	public String getTitle() {
		return "Hidden Field"; //$NON-NLS-1$
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);
		name = createTextField("Name:", formBody, toolkit); //$NON-NLS-1$
		value = createTextField("Value:", formBody, toolkit); //$NON-NLS-1$
		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		refreshText("name", name); //$NON-NLS-1$
		refreshText("value", value); //$NON-NLS-1$
	}
}
