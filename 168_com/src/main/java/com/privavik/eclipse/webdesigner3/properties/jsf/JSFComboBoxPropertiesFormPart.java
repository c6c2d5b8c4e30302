package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:selectOneMenu element (FormPartFactory loads it by name).
 */
public class JSFComboBoxPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Combo Box"; //$NON-NLS-1$
	}
}
