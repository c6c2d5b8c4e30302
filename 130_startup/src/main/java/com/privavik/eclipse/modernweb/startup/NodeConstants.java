/*
 * Shared defaults: preset npm and Node.js version lists in ascending order, a CLI template
 * version, and the marker value that selects the system installation.
 */
package com.privavik.eclipse.modernweb.startup;

public class NodeConstants {
	
	public final static String[] DEFAULT_NPM_VERSIONS = {"3.10.10", "4.6.0", "4.6.1"};
	
	public final static String[] DEFAULT_NODE_VERSIONS = {"7.8.0", "7.9.0", "7.10.0"};
	
	public final static String TEMPLATE_CLI_VERSION = "1.3.2";
	
	public final static String DEFAULT_VER_CONSTANT = "DEFAULT_VER_CONSTANT";

}
