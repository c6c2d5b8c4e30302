package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:outputFormat element (FormPartFactory loads it by name).
 */
public class JSFOutputFormatPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Formatted Output"; //$NON-NLS-1$
	}
}
