/* Stand-in for the JH Labs image editor engine (com.jhlabs.xml.XMLUtils): text made safe for XML attribute values. */
package com.jhlabs.xml;

public class XMLUtils {
	public static String xmlEscape(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '\'': b.append("&apos;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
