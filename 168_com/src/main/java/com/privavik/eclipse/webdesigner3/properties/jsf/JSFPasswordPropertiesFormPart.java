package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:inputSecret element (FormPartFactory loads it by name).
 */
public class JSFPasswordPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text size;

	private Text maxlength;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Password"; //$NON-NLS-1$
	}

	protected void addComponentTextFields() {
		size = createTextField("Size:"); //$NON-NLS-1$
		maxlength = createTextField("Max length:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("size", size); //$NON-NLS-1$
		refresh("maxlength", maxlength); //$NON-NLS-1$
	}
}
