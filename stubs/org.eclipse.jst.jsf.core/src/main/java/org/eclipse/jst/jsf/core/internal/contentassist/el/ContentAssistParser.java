// Stand-in for WTP's org.eclipse.jst.jsf.core (served by no registry): reads what is to be completed at the end of an EL text.
package org.eclipse.jst.jsf.core.internal.contentassist.el;

public final class ContentAssistParser {

	private ContentAssistParser() {
	}

	/**
	 * The strategy for the EL text before position offset - 1 of text (offset is one past the caret): the trailing
	 * chain of names "a.b.c" gives the properties of "a.b" starting with "c", a single name the variables starting
	 * with it, "a." all properties of "a", nothing after an operator all variables. Null when the caret follows no
	 * completable chain ("a..b", "f().x").
	 */
	public static ContentAssistStrategy getPrefix(int offset, String text) {
		if (text == null || offset < 1 || offset - 1 > text.length()) {
			return null;
		}
		String before = text.substring(0, offset - 1);
		int start = before.length();
		while (start > 0 && (Character.isJavaIdentifierPart(before.charAt(start - 1)) || before.charAt(start - 1) == '.')) {
			start--;
		}
		String chain = before.substring(start);
		if (start > 0 && !Character.isWhitespace(before.charAt(start - 1)) && "([{,?:!+-*/%<>=&|".indexOf(before.charAt(start - 1)) < 0) {
			return null;
		}
		String[] segments = chain.split("\\.", -1);
		for (int i = 0; i < segments.length - 1; i++) {
			if (segments[i].length() == 0 || !Character.isJavaIdentifierStart(segments[i].charAt(0))) {
				return null;
			}
		}
		String prefix = segments[segments.length - 1];
		if (prefix.length() > 0 && !Character.isJavaIdentifierStart(prefix.charAt(0))) {
			return null;
		}
		String[] base = new String[segments.length - 1];
		System.arraycopy(segments, 0, base, 0, base.length);
		return new ContentAssistStrategy(base, prefix);
	}
}
