package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:commandLink element (FormPartFactory loads it by name).
 */
public class JSFCommandLinkPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text action;

	private Text actionListener;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Command Link"; //$NON-NLS-1$
	}

	protected boolean hasConverter() {
		return false;
	}

	protected boolean hasRequired() {
		return false;
	}

	protected boolean hasValidator() {
		return false;
	}

	protected boolean hasValueChangedListener() {
		return false;
	}

	protected void addComponentTextFields() {
		action = createTextField("Action:"); //$NON-NLS-1$
		actionListener = createTextField("Action listener:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("action", action); //$NON-NLS-1$
		refresh("actionListener", actionListener); //$NON-NLS-1$
	}
}
