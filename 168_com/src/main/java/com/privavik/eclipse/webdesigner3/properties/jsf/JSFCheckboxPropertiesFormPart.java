package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:selectBooleanCheckbox element (FormPartFactory loads it by name).
 */
public class JSFCheckboxPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Check Box"; //$NON-NLS-1$
	}
}
