package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:selectOneListbox element (FormPartFactory loads it by name).
 */
public class JSFListBoxPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text size;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "List Box"; //$NON-NLS-1$
	}

	protected void addComponentTextFields() {
		size = createTextField("Size:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("size", size); //$NON-NLS-1$
	}
}
