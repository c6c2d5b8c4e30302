package com.privavik.eclipse.code.debug.ui;

public class CodeLaunchUtil {

	private static final char[] DISALLOWED_CONFIG_NAME_CHARS = new char[] { '@', '&',  '\\',  '/',  ':',  '*',  '?',  '"',  '<',  '>',  '|', '\0' };

	/**
	 * This method receives launch configuration name and normalizes it by replacing all unsafe characters with white spaces,
	 * trimming the name and collapsing runs of white space into a single space.
	 * 
	 * @param codeLaunchName
	 * @return
	 */
	public static String normalizeConfigurationName(String codeLaunchName) {
		// Replacing before trimming lets disallowed characters at either end be trimmed away; "
		// a:b**c " gives "a b c". A null name throws.
		for (int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++) {
			codeLaunchName = codeLaunchName.replace(DISALLOWED_CONFIG_NAME_CHARS[i], ' ');
		}
		codeLaunchName = codeLaunchName.trim();
		codeLaunchName = codeLaunchName.replaceAll("\\s+", " ");
		return codeLaunchName;
	}

}
