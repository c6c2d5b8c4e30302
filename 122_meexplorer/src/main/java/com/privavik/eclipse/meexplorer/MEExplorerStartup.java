/*
 * Runs at workbench early startup and only obtains the BreadCrumbModelManager singleton, so that
 * it exists from then on.
 */
package com.privavik.eclipse.meexplorer;

import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;

import org.eclipse.ui.IStartup;

public class MEExplorerStartup implements IStartup {
	public	void earlyStartup() {		
		BreadCrumbModelManager.getInstance();
	}
}
