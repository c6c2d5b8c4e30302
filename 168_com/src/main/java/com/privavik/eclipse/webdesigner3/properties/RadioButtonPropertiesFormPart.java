package com.privavik.eclipse.webdesigner3.properties;

/**
 * The form of an input of type radio (FormPartFactory loads it by name): the same group name, value
 * and checked state as a check box.
 */
public class RadioButtonPropertiesFormPart extends CheckboxPropertiesFormPart {

	public String getTitle() {
		return "Radio Button"; //$NON-NLS-1$
	}
}
