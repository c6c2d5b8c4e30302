/*
 * Detail provider with tabs whose active tab is read and set by index.
 */
package com.privavik.eclipse.sqlexplorer.views;

public interface ITabFolderDetailProvider extends IDetailProvider {

	int getActiveTab();
	
	void setActiveTab(int index);

}
