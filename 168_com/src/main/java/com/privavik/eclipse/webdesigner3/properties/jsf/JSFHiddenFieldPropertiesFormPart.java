package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:inputHidden element (FormPartFactory loads it by name).
 */
public class JSFHiddenFieldPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Hidden Field"; //$NON-NLS-1$
	}
}
