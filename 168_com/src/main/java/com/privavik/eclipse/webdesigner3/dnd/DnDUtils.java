/*
 * Builds and reads the marker span that stands for a palette action in HTML: a span whose id is
 * the prefix, a colon and then the instance id. generateActionInvocationHTML writes the marker;
 * getActionId reads the id back from text and getActionIdFromHTML from a DOM element.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.core.util.Util;

import java.text.MessageFormat;
import java.text.ParseException;

import org.mozilla.xpcom.nsIDOMElement;

public final class DnDUtils {
	public static String SPECIAL_DND_PREFIX = "##mednd"; //$NON-NLS-1$
	/**
	 * For instance id "abc" the pattern yields <span id="##mednd:abc"/>.
	 */
	private static final MessageFormat PASTED_ELEMENT = new MessageFormat(
			new StringBuffer("<span id=\"").append(SPECIAL_DND_PREFIX).append(":{0}\"/>").toString()); //$NON-NLS-1$

	public static String generateActionInvocationHTML(String instanceId) {
		return PASTED_ELEMENT.format(new Object[]{instanceId});
	}

	public static String getActionId(String text) {
		try {
			// MessageFormat.parse matches from the start of the text, so text not starting with
			// the marker throws ParseException and yields null.
			Object[] results = PASTED_ELEMENT.parse(text);
			if (results.length != 1 || !(results[0] instanceof String)) {
				return null;
			}
			return (String) results[0];
		} catch (ParseException pe) {
			return null;
		}
	}

	public static String getActionIdFromHTML(nsIDOMElement targetElement) {
		// The tag name is compared in lower case, so SPAN and span both match.
		if (!targetElement.getNodeName().toLowerCase().equals("span")) return null; //$NON-NLS-1$
		String spanId = targetElement.getAttribute("id"); //$NON-NLS-1$
		if (Util.isNullOrEmpty(spanId) || !spanId.startsWith(SPECIAL_DND_PREFIX)) return null;
		// The extra character skipped is the colon: "##mednd:abc" gives "abc".
		return spanId.substring(SPECIAL_DND_PREFIX.length() + 1);
	}
	
	private DnDUtils() {
	}
}
