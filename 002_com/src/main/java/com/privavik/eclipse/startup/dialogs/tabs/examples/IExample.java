/*
 * Supplies an example's display text, image path, link and three tag groups used for filtering.
 */
package com.privavik.eclipse.startup.dialogs.tabs.examples;

public interface IExample {

	String getTitle();
	String getDescription();
	String getURL();
	String getImageId();
	String[] getStackTags();
	String[] getTechnologyTags();
	String[] getLibraryTags();

}
