// Stand-in for the EasyStruts library (no registry serves it): a form-property of a dynamic form bean in a struts-config.xml;
// the properties are Struts' own config class (served: org.apache.struts:struts-core), with the JSP input type that the
// page generator uses.
package org.easystruts.struts.config;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;

public class FormPropertyConfig extends org.apache.struts.config.FormPropertyConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private String input;
	private boolean error;

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * Checks a property entry of a list (the entry at selectedIndex is the one edited; -1 for a new one): 0 when it is
	 * fine, 1 when name or type is empty, 2 when another entry has the name, 3 when the name is no Java identifier, 4
	 * when it begins with an upper case letter. isError tells whether the last check found a fault.
	 */
	public int validate(String name, String type, ListDialogField list, int selectedIndex) {
		String propertyName = name.trim();
		int code = 0;
		if (propertyName.length() == 0 || type.trim().length() == 0) {
			code = 1;
		} else if (!javaIdentifier(propertyName)) {
			code = 3;
		} else if (Character.isUpperCase(propertyName.charAt(0))) {
			code = 4;
		} else if (list != null) {
			for (int i = 0; i < list.getSize(); i++)
				if (i != selectedIndex && list.getElement(i) instanceof FormPropertyConfig
						&& propertyName.equals(((FormPropertyConfig) list.getElement(i)).getName()))
					code = 2;
		}
		error = code != 0;
		return code;
	}

	public boolean isError() {
		return error;
	}

	private static boolean javaIdentifier(String name) {
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		return true;
	}

	public String getStrutsKeyValue() {
		return getName();
	}
}
