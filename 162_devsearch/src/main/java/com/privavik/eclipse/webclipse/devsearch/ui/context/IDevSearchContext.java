package com.privavik.eclipse.webclipse.devsearch.ui.context;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The names used by getProperty and getFlag come from IDevSearchContextConstants. In the
 * implementations shown, a name with no Boolean value makes getFlag return false, and
 * contextChanged is used instead of equals to decide whether to search again.
 */
public interface IDevSearchContext extends IDevSearchContextConstants {

	/** the selection object used to get the context */
	ISelection getSelection();
	
	/** the part that contains the context */
	IWorkbenchPart getPart();
	
	/** the workspace resource unit the context is related to */
	IResource getResource();
	
	/** search phrase for the current context */
	String getSearchPhrase();
	
	/** set of search engine ids to be used for search */
	Set<String> getSearchEngineIds();
	
	/** Get a context property. 
	 * Possible values:
	 * {"part", "selection", "auto-search"}: Properties set by the context manager as read-only.
	 * {"search-phrase"}: The search phrase for the current context. This always exists.
	 * {"resource"}: The workspace resource the context is related to. 
	 * {"exception"}: If the selected element contains an exception object.
	 * {"search-engine-ids"}: Set of search engine IDs. Read-only.
	 *  
	 * @param propertyName
	 * @return value of the property or null 
	 */
	Object getProperty(String propertyName);

	/** get a context flag. 
	 * Possible values:
	 * {"auto-search"}: is this search being run automatically 
	 * {"has-errors"}, {"is-exception"}
	 * */
	boolean getFlag(String flagName);
	
	/** is this search being run automatically */
	boolean isAutoSearch();

	/** compare two contexts and return true if they are different */ 
	boolean contextChanged(IDevSearchContext other);

}
