package com.privavik.eclipse.codetogether.utils;

import java.util.regex.Pattern;

/**
 * Turns a glob (.gitignore or include filter syntax) into a Pattern matched against whole paths:
 * "**" spans folders, "*" and "?" stay within one path segment, "[...]" is a character class.
 * A glob without '/' matches that name in any folder; a trailing '/' also matches everything
 * below the folder.
 */
public final class GlobToRegex {
	private GlobToRegex() {
	}

	public static Pattern toRegexPattern(String glob, boolean matchCase) {
		StringBuilder re = new StringBuilder();
		String g = glob;
		boolean anchored = g.startsWith("/"); //$NON-NLS-1$
		if (anchored)
			g = g.substring(1);
		boolean dirOnly = g.endsWith("/"); //$NON-NLS-1$
		if (dirOnly)
			g = g.substring(0, g.length() - 1);
		if (!anchored && !g.contains("/") && !g.startsWith("**")) //$NON-NLS-1$ //$NON-NLS-2$
			re.append("(?:.*/)?"); //$NON-NLS-1$
		for (int i = 0; i < g.length(); i++) {
			char c = g.charAt(i);
			switch (c) {
			case '*':
				if (i + 1 < g.length() && g.charAt(i + 1) == '*') {
					i++;
					if (i + 1 < g.length() && g.charAt(i + 1) == '/') {
						i++;
						re.append("(?:.*/)?"); //$NON-NLS-1$
					} else {
						re.append(".*"); //$NON-NLS-1$
					}
				} else {
					re.append("[^/]*"); //$NON-NLS-1$
				}
				break;
			case '?':
				re.append("[^/]"); //$NON-NLS-1$
				break;
			case '[':
				int end = g.indexOf(']', i + 1);
				if (end > i + 1) {
					String cls = g.substring(i + 1, end);
					if (cls.startsWith("!")) //$NON-NLS-1$
						cls = "^" + cls.substring(1); //$NON-NLS-1$
					re.append('[').append(cls.replace("\\", "\\\\")).append(']'); //$NON-NLS-1$ //$NON-NLS-2$
					i = end;
				} else {
					re.append("\\["); //$NON-NLS-1$
				}
				break;
			case '\\':
				if (i + 1 < g.length())
					re.append(Pattern.quote(String.valueOf(g.charAt(++i))));
				break;
			default:
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		re.append("(?:/.*)?"); //$NON-NLS-1$
		return Pattern.compile(re.toString(), matchCase ? 0 : Pattern.CASE_INSENSITIVE);
	}
}
