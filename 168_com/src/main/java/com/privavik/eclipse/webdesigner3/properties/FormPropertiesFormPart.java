package com.privavik.eclipse.webdesigner3.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The form of a form element (FormPartFactory loads it by name): its name, action and method.
 */
public class FormPropertiesFormPart extends GenericPropertiesFormPart {

	private TextControlManager name;

	private TextControlManager action;

	private TextControlManager method;

	public String getTitle() {
		return "Form"; //$NON-NLS-1$
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);
		name = createTextField("Name:", formBody, toolkit); //$NON-NLS-1$
		action = createTextField("Action:", formBody, toolkit); //$NON-NLS-1$
		method = createTextField("Method:", formBody, toolkit); //$NON-NLS-1$
		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		refreshText("name", name); //$NON-NLS-1$
		refreshText("action", action); //$NON-NLS-1$
		refreshText("method", method); //$NON-NLS-1$
	}
}
