/*
 * Launcher plugin for tc Server 6. Its constructor publishes itself as the static instance and
 * loads the package message bundle, and startup then creates the default TCServer6. Because
 * TCServer6 reads its id and name from this instance when it loads, the constructor has to run
 * before that class is first used. isValidVM accepts a VM only if its install directory exists
 * and, when the VM reports a version, that version is at least 1.5.0.
 */
package com.privavik.eclipse.easie.tcserver6;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.easie.tcserver.TCServerLauncherPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;

public class TCServer6LauncherPlugin extends TCServerLauncherPlugin {
	private static TCServer6LauncherPlugin plugin;

	public TCServer6LauncherPlugin() {
		super ();

		// Set first so getInstance returns this plugin during the rest of construction.
		plugin = this;
		// If the bundle is missing, getBundle throws and the catch also skips the preference
		// migration.
		try {
			setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.tcserver6.messages")); //$NON-NLS-1$
			
			// Include any currently set preferences
			migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
		} catch (MissingResourceException x) {
		}
	}

	/** returns an instance of Plugin */
	public static TCServer6LauncherPlugin getInstance() {
		return plugin;
	}

	public void startup() throws CoreException {
		super.startup();

		//initialize default TCServer instance
		TCServer6.getDefault();
	}
	
	protected boolean isValidVM(IVMInstall vmInstall) {
	    File rootDirectory = vmInstall.getInstallLocation();
	    if (!rootDirectory.exists())
	      return false;
	        
	    // A VM that is not an IVMInstall2 has no version to check and passes on the directory test
	    // alone.
	    if(vmInstall instanceof IVMInstall2){
	    	IVMInstall2 vmInstall2 = (IVMInstall2)vmInstall;
	        String jdkVersion = vmInstall2.getJavaVersion();
	        //Java version must >= 1.5.0.xx
	        boolean isJava5 = PlatformUtil.testVMVersion(jdkVersion, 1, 5, 0);
	        if(!isJava5 )
	        	return false;
	    }
          
	    return true;
	  }
	
	 /**
	  * Returns the same plugin as getInstance, typed as the base launcher plugin.
	  */
	 public static TCServerLauncherPlugin getInstance_2()
	  {
	    return getInstance();
	  }

}
