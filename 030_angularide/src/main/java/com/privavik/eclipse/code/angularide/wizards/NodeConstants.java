/*
 * Holds the default npm and Node version choices, the template CLI version, and a marker string
 * for the default version entry.
 */
package com.privavik.eclipse.code.angularide.wizards;

public class NodeConstants {
	
	public final static String[] DEFAULT_NPM_VERSIONS = new String[] { 
			"3.10.10",
			"4.6.0",
			"4.6.1"};

	public final static String[] DEFAULT_NODE_VERSIONS = new String[] { 
			"7.8.0",
			"7.9.0",
			"7.10.0"};

	public final static String TEMPLATE_CLI_VERSION = "1.3.2";

	public static final String DEFAULT_VER_CONSTANT = "DEFAULT_VER_CONSTANT";
}
