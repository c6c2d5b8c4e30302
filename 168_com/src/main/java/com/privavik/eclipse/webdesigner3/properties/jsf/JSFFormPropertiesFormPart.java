package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:form element (FormPartFactory loads it by name).
 */
public class JSFFormPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Form"; //$NON-NLS-1$
	}

	protected boolean hasValue() {
		return false;
	}

	protected boolean hasConverter() {
		return false;
	}
}
