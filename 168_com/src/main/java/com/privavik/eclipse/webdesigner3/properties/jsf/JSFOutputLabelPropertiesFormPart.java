package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.widgets.Text;

/**
 * The property form of the JSF h:outputLabel element (FormPartFactory loads it by name).
 */
public class JSFOutputLabelPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	private Text forComponent;

	protected int getColumns() {
		return 2;
	}

	protected String getPageTitle() {
		return "Output Label"; //$NON-NLS-1$
	}

	protected void addTextFields() {
		forComponent = createTextField("For component:"); //$NON-NLS-1$
	}

	protected void refreshAttributes() {
		refresh("for", forComponent); //$NON-NLS-1$
	}
}
