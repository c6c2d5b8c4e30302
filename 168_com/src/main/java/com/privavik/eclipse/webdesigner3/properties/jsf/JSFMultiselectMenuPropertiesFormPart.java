package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:selectManyMenu element (FormPartFactory loads it by name).
 */
public class JSFMultiselectMenuPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Multiple Selection Menu"; //$NON-NLS-1$
	}
}
