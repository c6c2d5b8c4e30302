/*
 * Command ids, state keys, a widget id and wildcard characters shared by the search toolbar code.
 * Handlers that implement this interface use the constants unqualified. They pass the command ids
 * to the command service to look up commands and to refresh their UI elements, so each id must
 * match a defined command.
 */
package com.privavik.eclipse.meexplorer;

public interface MEExplorerSearchConstants {
	// Search Mode Actions
	public static final String SEARCH_CASESENSITIVE_COMMAND_ID = "com.privavik.myeclipse.perspective.meexplorer.search.casesensitivecommand";  //$NON-NLS-1$;
	public static final String SEARCH_REGULAREXPRESSION_COMMAND_ID = "com.privavik.myeclipse.perspective.meexplorer.search.regexcommand";  //$NON-NLS-1$;
	/**
	 * Its toggle state is true for file content search and false for file name search; the regex
	 * and folder filter handlers read it to decide whether they are enabled.
	 */
	public static final String SEARCH_FILTERMODE_COMMAND_ID = "com.privavik.myeclipse.perspective.meexplorer.search.searchmodecommand";  //$NON-NLS-1$;
	/**
	 * The folder filter handler reads this command's toggle state to choose its icon, and the
	 * search mode handler refreshes its elements after each mode change.
	 */
	public static final String FOLDER_FILTERMODE_COMMAND_ID = "com.privavik.myeclipse.perspective.meexplorer.search.folderfiltertogglecommand";  //$NON-NLS-1$;
    
	public static final String FILTERHISTORY_TYPE = "filter_history";  //$NON-NLS-1$;
	public static final String FILTERMODE_STATE = "filtermode";  //$NON-NLS-1$;
	public static final String REGEX_STATE = "regex";  //$NON-NLS-1$;
	public static final String CASESENSITIVE_STATE = "casesensitive";  //$NON-NLS-1$;
	public static final String FOLDER_EXCLUDE_FILTER_STATE = "folderexcludefilterstate";  //$NON-NLS-1$;

	public static final String MEFILENAMEFILTER_ID = "com.privavik.eclipse.meexplorer.mefilenamefilter";  //$NON-NLS-1$;
	public static final String SEARCHTEXTCONTROL_WIDGETID = "SearchTextControl";  //$NON-NLS-1$;
	
	public static final String WILDCARD_CHAR_ASTERIK = "*";  //$NON-NLS-1$;
	public static final String WILDCARD_CHAR_QUESTION = "?";  //$NON-NLS-1$;
}
