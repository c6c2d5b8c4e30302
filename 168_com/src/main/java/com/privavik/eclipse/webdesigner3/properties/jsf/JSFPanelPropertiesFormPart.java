package com.privavik.eclipse.webdesigner3.properties.jsf;

/**
 * The property form of the JSF h:panelGroup element (FormPartFactory loads it by name).
 */
public class JSFPanelPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Panel"; //$NON-NLS-1$
	}

	protected boolean hasValue() {
		return false;
	}

	protected boolean hasConverter() {
		return false;
	}
}
