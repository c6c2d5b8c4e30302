package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:inputTextarea element (FormPartFactory loads it by name).
 */
public class JSFTextAreaPropertiesFormPart extends JSFGenericInputComponentPropertiesFormPart {

	private Text rows;

	private Text cols;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Text Area"; //$NON-NLS-1$
	}

	protected void addComponentTextFields() {
		rows = createTextField("Rows:"); //$NON-NLS-1$
		cols = createTextField("Columns:"); //$NON-NLS-1$
	}

	protected void refreshComponentAttributes() {
		refresh("rows", rows); //$NON-NLS-1$
		refresh("cols", cols); //$NON-NLS-1$
	}
}
