package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:outputText element (FormPartFactory loads it by name).
 */
public class JSFOutputTextPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Output Text"; //$NON-NLS-1$
	}
}
