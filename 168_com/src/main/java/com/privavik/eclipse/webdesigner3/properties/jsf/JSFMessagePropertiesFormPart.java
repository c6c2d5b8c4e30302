package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:message element (FormPartFactory loads it by name).
 */
public class JSFMessagePropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	private Text forComponent;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Message"; //$NON-NLS-1$
	}

	protected boolean hasValue() {
		return false;
	}

	protected boolean hasConverter() {
		return false;
	}

	protected void addTextFields() {
		forComponent = createTextField("For component:"); //$NON-NLS-1$
	}

	protected void refreshAttributes() {
		refresh("for", forComponent); //$NON-NLS-1$
	}
}
