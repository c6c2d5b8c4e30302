/*
 * Holds user-facing texts for the Node and Angular wizards; OBTAIN_ERR_MSG and NEEDED_ERR_MSG are
 * format patterns whose %s takes what the version belongs to, and the others are shown unchanged.
 */
package com.privavik.eclipse.code.angularide.wizards;

public class NodeMessages {
	
	public final static String OBTAIN_ERR_MSG = "Could not update %s version list. Please check your network connection.";
	
	public final static String NEEDED_ERR_MSG = "%s version should be specified";
	
	public final static String LOADING_MORE_MSG = "loading more versions...";
	
	public final static String LOADING_LIST_MSG = "Loading list of versions...";

	public static final String LABEL_MSG = "Initialize project using the QuizzManiac template";

	public static final String TEMPLATE_MSG = "Creates a starter Angular project using a custom QuizzManiac template.\n"
			+ "This template uses Angular 4 and Angular Material, including sample\n components, pages and services.";
}
