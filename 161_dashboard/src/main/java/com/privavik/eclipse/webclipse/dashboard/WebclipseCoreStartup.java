/*
 * Workbench early-startup hook whose body is empty, so being called at startup triggers no work.
 */
package com.privavik.eclipse.webclipse.dashboard;

import org.eclipse.ui.IStartup;

public class WebclipseCoreStartup implements IStartup {

	@Override
	public void earlyStartup() {
	}
	
}
