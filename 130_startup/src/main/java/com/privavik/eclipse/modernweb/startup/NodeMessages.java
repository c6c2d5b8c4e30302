package com.privavik.eclipse.modernweb.startup;

/**
 * Messages declaration:
 * 
 * - OBTAIN_ERR_MSG -- message about failure of getting version list
 * - NEEDED_ERR_MSG -- message about that some version should be specified
 * 
 *
 */
public class NodeMessages {

	/**
	 * %s takes one argument when the message is formatted.
	 */
	public static final String OBTAIN_ERR_MSG = "Could not update %s version list. Please check your network connection.";

	public static final String NEEDED_ERR_MSG = "%s version should be specified";
	
	/**
	 * Shown after a partial list while more versions load.
	 */
	public static final String LOADING_MORE_MSG = "loading more versions...";	

	/**
	 * Shown alone when no versions are known yet.
	 */
	public static final String LOADING_LIST_MSG = "Loading list of versions...";
	
	public static final String LABEL_MSG="Initialize project using the QuizzManiac template";
	
	public static final String TEMPLATE_MSG = "Creates a starter Angular project using a custom QuizzManiac template.\n" + 
			"This template uses Angular 4 and Angular Material, including sample\n components, pages and services.";
	
}
