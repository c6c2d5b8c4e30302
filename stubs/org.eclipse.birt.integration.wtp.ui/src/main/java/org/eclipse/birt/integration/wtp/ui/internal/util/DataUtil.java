// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): turns the
// values of its settings maps into strings.
package org.eclipse.birt.integration.wtp.ui.internal.util;

public final class DataUtil {

	private DataUtil() {
	}

	/**
	 * The value's text, "" for null; trimmed when trim is set.
	 */
	public static String getString(Object value, boolean trim) {
		String text = value == null ? "" : value.toString();
		return trim ? text.trim() : text;
	}
}
