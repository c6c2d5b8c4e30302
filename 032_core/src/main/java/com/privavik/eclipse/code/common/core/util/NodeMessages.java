/*
 * User-facing texts for loading version lists, for their errors and for the template option;
 * OBTAIN_ERR_MSG and NEEDED_ERR_MSG each hold one %s that must be filled by formatting before
 * display.
 */
package com.privavik.eclipse.code.common.core.util;

public class NodeMessages {
	
	public static final String OBTAIN_ERR_MSG = "Could not update %s version list. Please check your network connection.";
	public static final String NEEDED_ERR_MSG = "%s version should be specified";
	public static final String LOADING_MORE_MSG = "loading more versions...";
	public static final String LOADING_LIST_MSG =  "Loading list of versions...";
	
	//Template
	public static final String LABEL_MSG = "Initialize project using the QuizzManiac template"; //$NON-NLS-1$
	/**
	 * The explicit newlines decide where the description breaks.
	 */
	public static final String TEMPLATE_MSG = "Creates a starter Angular project using a custom QuizzManiac template.\n"+ //$NON-NLS-1$
			"This template uses Angular 4 and Angular Material, including sample\n"+ //$NON-NLS-1$
			" components, pages and services."; //$NON-NLS-1$
}
