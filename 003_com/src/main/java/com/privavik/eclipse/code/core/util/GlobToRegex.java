package com.privavik.eclipse.code.core.util;

/**
 * Turns a file glob into a regular expression over whole paths: "**" spans folders, "*" and "?"
 * stay within one folder, "{a,b}" is a choice; other characters match themselves.
 */
public class GlobToRegex {

	public static String toRegexPattern(String glob) {
		StringBuilder re = new StringBuilder();
		boolean inGroup = false;
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			switch (c) {
			case '*':
				if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
					i++;
					if (i + 1 < glob.length() && (glob.charAt(i + 1) == '/' || glob.charAt(i + 1) == '\\')) {
						i++;
						re.append("(?:.*[/\\\\])?");
					} else {
						re.append(".*");
					}
				} else {
					re.append("[^/\\\\]*");
				}
				break;
			case '?':
				re.append("[^/\\\\]");
				break;
			case '{':
				inGroup = true;
				re.append("(?:");
				break;
			case '}':
				inGroup = false;
				re.append(')');
				break;
			case ',':
				re.append(inGroup ? "|" : ",");
				break;
			case '/':
			case '\\':
				re.append("[/\\\\]");
				break;
			default:
				if ("()[]^$.|+".indexOf(c) >= 0) {
					re.append('\\');
				}
				re.append(c);
			}
		}
		return re.toString();
	}
}
