/*
 * Classpath preference page for the MyEclipse Tomcat launcher. It reuses the shared launcher
 * classpath page and only binds it to this plugin's preference store, so the values it reads and
 * writes live there.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcatLauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class MyEclipseTomcatLauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {
	
	public MyEclipseTomcatLauncherClasspathPreferencePage()
	{
		super();
		setPreferenceStore(MyEclipseTomcatLauncherPlugin.getInstance()
				.getPreferenceStore());		
	}

	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
