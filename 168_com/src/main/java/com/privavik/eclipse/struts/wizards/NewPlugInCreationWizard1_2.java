package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.PlugInConfig;

public class NewPlugInCreationWizard1_2 extends NewPlugInCreationWizard1_1 {

	/**
	 * Empty wizard for plugin creation
	 * 
	 */
	public NewPlugInCreationWizard1_2() {
		// Project initialization is deferred until the version is 2, so the project is not first
		// set up for version 1.
		super(false);
		setStrutsVersion(2);
		initWebProject();
	}
	
	/**
	 * Wizard for editing of the plugin
	 * 
	 * @param thePlugInConfig
	 * @param theSrcOffset
	 * @param theSrcLength
	 */
	public NewPlugInCreationWizard1_2(PlugInConfig thePlugInConfig, int theSrcOffset, int theSrcLength)
	{
		// this() has already initialized the project; only the edit data is added here.
		this();
		setEditData(thePlugInConfig, theSrcOffset, theSrcLength);
	}
	
	public boolean isWizardSupported(int version) {
		if ( version == 2 )
			return true;
		return false;
	}
}
