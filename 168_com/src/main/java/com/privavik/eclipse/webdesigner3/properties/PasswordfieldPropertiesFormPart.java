package com.privavik.eclipse.webdesigner3.properties;

/**
 * The form of an input of type password (FormPartFactory loads it by name): the same name, value,
 * width and maximum length as a text field.
 */
public class PasswordfieldPropertiesFormPart extends TextfieldPropertiesFormPart {

	public String getTitle() {
		return "Password Field"; //$NON-NLS-1$
	}
}
