package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:selectManyCheckbox element (FormPartFactory loads it by name).
 */
public class JSFCheckBoxGroupPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text layout;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Check Box Group"; //$NON-NLS-1$
	}

	protected void addComponentTextFields() {
		layout = createTextField("Layout:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("layout", layout); //$NON-NLS-1$
	}
}
