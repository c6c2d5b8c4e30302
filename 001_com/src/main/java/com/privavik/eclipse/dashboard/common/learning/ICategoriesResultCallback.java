package com.privavik.eclipse.dashboard.common.learning;

import com.privavik.eclipse.modernweb.startup.howto.model.Library;

/**
 * A callback interface that will be called once the categories data is loaded. 
 *
 */
public interface ICategoriesResultCallback {

	/**
	 * This method is called in the UI thread once the categories data is loaded.
	 * 
	 * @param library the Library object containing all the Learning Center data
	 */
	void libraryLoaded(Library library);	
}
