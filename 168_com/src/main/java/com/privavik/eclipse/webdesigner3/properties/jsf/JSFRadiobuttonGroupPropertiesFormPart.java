package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:selectOneRadio element (FormPartFactory loads it by name).
 */
public class JSFRadiobuttonGroupPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text layout;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Radio Button Group"; //$NON-NLS-1$
	}

	protected void addComponentTextFields() {
		layout = createTextField("Layout:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("layout", layout); //$NON-NLS-1$
	}
}
