package com.privavik.eclipse.erdesigner.wizard;

import java.util.regex.Pattern;

/**
 * Turns a name filter with wildcards ("*" any run of characters, "?" one character) into a
 * pattern that matches whole names.
 */
public class PatternConstructor {

	public static Pattern createPattern(String filter, boolean caseSensitive) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < filter.length(); i++) {
			char c = filter.charAt(i);
			if (c == '*')
				regex.append(".*"); //$NON-NLS-1$
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
	}
}
