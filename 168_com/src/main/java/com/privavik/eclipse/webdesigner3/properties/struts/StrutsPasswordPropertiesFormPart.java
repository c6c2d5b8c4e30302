package com.privavik.eclipse.webdesigner3.properties.struts;

/**
 * The form of a Struts html:password element (FormPartFactory loads it by name): the same fields as
 * html:text.
 */
public class StrutsPasswordPropertiesFormPart extends StrutsTextPropertiesFormPart {

	public String getTitle() {
		return "Struts Password"; //$NON-NLS-1$
	}
}
