package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:messages element (FormPartFactory loads it by name).
 */
public class JSFMessagesPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	private Text layout;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Messages"; //$NON-NLS-1$
	}

	protected boolean hasValue() {
		return false;
	}

	protected boolean hasConverter() {
		return false;
	}

	protected void addTextFields() {
		layout = createTextField("Layout:"); //$NON-NLS-1$
	}

	protected void refreshAttributes() {
		refresh("layout", layout); //$NON-NLS-1$
	}
}
