// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML editor's UI strings, from XMLCommonResources.properties beside this class.
package org.eclipse.wst.xml.ui.internal.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XMLCommonResources {

	private static final XMLCommonResources INSTANCE = new XMLCommonResources();

	private final ResourceBundle bundle = ResourceBundle.getBundle("org.eclipse.wst.xml.ui.internal.util.XMLCommonResources"); //$NON-NLS-1$

	public static XMLCommonResources getInstance() {
		return INSTANCE;
	}

	/** The string of the key, or the key itself when the resources have none. */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
