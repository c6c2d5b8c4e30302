/*
 * Fixed fallback lists of npm and Node.js versions, plus the CLI and Node.js versions tied to the
 * project template.
 */
package com.privavik.eclipse.code.common.core.util;

/**
 * Node constants
 *  
 *
 */
public class NodeConstants {
	/**
	 * Entries are plain version strings with no leading "v".
	 */
	public static final String[] DEFAULT_NPM_VERSIONS = {"4.6.1", "5.10.0", "6.4.1"};
	public static final String[] DEFAULT_NODE_VERSIONS = {"10.8.0", "10.9.0", "10.10.0"};
	public static final String TEMPLATE_CLI_VERSION = "1.3.2"; //$NON-NLS-1$
	public static final String TEMPLATE_NODE_VERSION = "8.12.0"; //$NON-NLS-1$
	public static final String DEFAULT_VER_CONSTANT = "DEFAULT_VER_CONSTANT";
}
