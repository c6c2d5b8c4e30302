/*
 * Models the tc Server 6 runtime as one shared TCServer whose id and name are message-bundle
 * strings and whose launcher plugin and preference root are fixed. getDefault builds that instance
 * on its first call and registers it with EASIECore.
 */
package com.privavik.eclipse.easie.tcserver6;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.tcserver.TCServer;

public class TCServer6 extends TCServer {
	private static TCServer6 defaultInstance;
	private static String DEFAULT_INST_ID;
	private static String DEFAULT_INST_NAME;

	
	/**
	 * Later calls return the same object without registering it again.
	 */
	public static TCServer6 getDefault() {
		if (defaultInstance==null){
			TCServer6 dftInst = new TCServer6();
			defaultInstance=dftInst;
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	public TCServer6(){

	}
	
	public String getId() {
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}
	
	public PrivavikPlugin getLauncherPlugin() {
		return TCServer6LauncherPlugin.getInstance();
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.tcserver6.preferencepage"; //$NON-NLS-1$
	}
	
	static {
		// This runs when the class loads, so the plugin's constructor must already have run or
		// getInstance returns null.
		DEFAULT_INST_ID = TCServer6LauncherPlugin.getInstance().getResourceString("TCServer6_server_default_Instance_Id"); //$NON-NLS-1$
		DEFAULT_INST_NAME = TCServer6LauncherPlugin.getInstance().getResourceString("TCServer6_server_default_Instance_Name"); //$NON-NLS-1$
	}

}
