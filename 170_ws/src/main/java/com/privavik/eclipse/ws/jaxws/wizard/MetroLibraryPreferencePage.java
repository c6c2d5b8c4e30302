/*
 * Supplies the inherited library preference page with two library modules, one for the JAX-WS API
 * and one for the Metro implementation, and leaves the readme-button and link hooks empty.
 */
package com.privavik.eclipse.ws.jaxws.wizard;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.ws.xfire.preferences.XFireLibraryPreferencePage;

import org.eclipse.swt.widgets.Composite;

public class MetroLibraryPreferencePage extends XFireLibraryPreferencePage {

	/**
	 * Resolves each module by its library id and returns them in a fixed order, API first and
	 * implementation second.
	 */
	protected Module[] getModules() {
		Module jaxwsApiModule = ModuleManager
				.getModuleForLibraryId("melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_JAXWS_API");
		Module metroImplModule = ModuleManager
				.getModuleForLibraryId("melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_METRO_IMPL");
		return new Module[] { jaxwsApiModule, metroImplModule };
	}

	protected void createReadmeButton(Composite hibgroup) {
		// return without creating the button.
	}

	@Override
	protected void createLink(Composite composite) {
		// no link is shown on this page.
	}

}
