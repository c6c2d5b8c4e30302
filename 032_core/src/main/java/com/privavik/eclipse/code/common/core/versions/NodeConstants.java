/*
 * Shared string constants: two three-entry default version lists and several single version
 * strings, all fixed when the class loads.
 */
package com.privavik.eclipse.code.common.core.versions;

public class NodeConstants {
    
    public static final String[] DEFAULT_NPM_VERSIONS = new String[] {"4.6.1", "5.10.0", "6.4.1"};
    public static final String[] DEFAULT_NODE_VERSIONS = new String[] {"10.8.0", "10.9.0", "10.10.0"};
    public static final String TEMPLATE_CLI_VERSION = "7.0.3";
    public static final String TEMPLATE_NODE_VERSION = "8.12.0";
    public static final String DEFAULT_VER_CONSTANT = "DEFAULT_VER_CONSTANT";
    public static final String FIRST_SUPPORTED_CLI_VER = "1.0.0-rc.0";
}
