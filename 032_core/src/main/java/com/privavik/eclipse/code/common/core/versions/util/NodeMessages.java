/*
 * Holds fixed user-facing texts for loading version lists and creating a project from a template;
 * the fields containing %s are format patterns that need one argument.
 */
package com.privavik.eclipse.code.common.core.versions.util;

public class NodeMessages {
	
    public static final String OBTAIN_ERR_MSG   = "Could not update %s version list. Please check your network connection.";
    public static final String NEEDED_ERR_MSG   = "%s version should be specified";
    public static final String LOADING_MORE_MSG = "loading more versions...";
    public static final String LOADING_LIST_MSG = "Loading list of versions...";
    
    public static final String LABEL_MSG       = "Initialize project using the QuizzManiac template";
    public static final String TEMPLATE_MSG    = "Creates a starter Angular project using a custom QuizzManiac template.\nThis template uses Angular 4 and Angular Material, including sample\n components, pages and services.";
    

}
