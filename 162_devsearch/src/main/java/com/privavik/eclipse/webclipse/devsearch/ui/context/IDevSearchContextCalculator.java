package com.privavik.eclipse.webclipse.devsearch.ui.context;

import java.util.Map;

/**
 * DevSearchContext runs each calculator in its constructor and merges the returned map. Keys it
 * treats as read-only are dropped.
 */
public interface IDevSearchContextCalculator extends IDevSearchContextConstants {

	/** is this calculator enabled */
	boolean isEnabled();
	
	/** returns null or a map of properties for the search context */
	Map<String, Object> calculateProperties(IDevSearchContext searchContext);
}
