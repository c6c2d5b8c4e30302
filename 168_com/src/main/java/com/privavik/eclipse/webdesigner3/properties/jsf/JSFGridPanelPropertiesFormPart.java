package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:panelGrid element (FormPartFactory loads it by name).
 */
public class JSFGridPanelPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	private Text columns;

	private Text border;

	private Text cellpadding;

	private Text cellspacing;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Grid Panel"; //$NON-NLS-1$
	}

	protected boolean hasValue() {
		return false;
	}

	protected boolean hasConverter() {
		return false;
	}

	protected void addTextFields() {
		columns = createTextField("Columns:"); //$NON-NLS-1$
		border = createTextField("Border:"); //$NON-NLS-1$
		cellpadding = createTextField("Cell padding:"); //$NON-NLS-1$
		cellspacing = createTextField("Cell spacing:"); //$NON-NLS-1$
	}

	protected void refreshAttributes() {
		refresh("columns", columns); //$NON-NLS-1$
		refresh("border", border); //$NON-NLS-1$
		refresh("cellpadding", cellpadding); //$NON-NLS-1$
		refresh("cellspacing", cellspacing); //$NON-NLS-1$
	}
}
