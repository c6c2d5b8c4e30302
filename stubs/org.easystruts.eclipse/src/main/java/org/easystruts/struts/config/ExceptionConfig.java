// Stand-in for the EasyStruts library (no registry serves it): an exception handler of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;

public class ExceptionConfig extends org.apache.struts.config.ExceptionConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private boolean error;

	/**
	 * Checks an exception entry of a list (the entry at selectedIndex is the one edited; -1 for a new one): 0 when it
	 * is fine, 1 when its type or key is empty, 2 when another entry of the list has its type. isError tells whether
	 * the last check found a fault.
	 */
	public int validate(String type, String key, String path, ListDialogField list, int selectedIndex) {
		int code = 0;
		if (type.trim().length() == 0 || key.trim().length() == 0)
			code = 1;
		else if (list != null)
			for (int i = 0; i < list.getSize(); i++)
				if (i != selectedIndex && list.getElement(i) instanceof ExceptionConfig
						&& type.trim().equals(((ExceptionConfig) list.getElement(i)).getType()))
					code = 2;
		error = code != 0;
		return code;
	}

	public boolean isError() {
		return error;
	}

	public String getStrutsKeyValue() {
		return getType();
	}
}
