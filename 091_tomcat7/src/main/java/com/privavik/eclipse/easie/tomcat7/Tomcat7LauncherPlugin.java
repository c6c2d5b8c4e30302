/*
 * Plugin class for Tomcat 7 support: the constructor records itself as the shared instance and
 * loads the configuration bundle, startup creates and registers the default Tomcat7 server, and
 * isValidVM screens JVM installs.
 */
package com.privavik.eclipse.easie.tomcat7;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;

@SuppressWarnings("restriction")
public class Tomcat7LauncherPlugin extends TomcatLauncherPlugin {
    //The shared instance.    
    private static Tomcat7LauncherPlugin plugin;

    /**
     * Constructor
     */
    public Tomcat7LauncherPlugin() {
        super();
        // Set before anything else so that getInstance works for Tomcat7's static fields once
        // startup runs.
        plugin = this;

        // A missing configuration bundle is swallowed, leaving the preference migration step
        // unrun.
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle(
                    "com.privavik.eclipse.easie.tomcat7.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
        } catch(MissingResourceException exc) {}
    }

    /**
     * Returns the shared instance.
     */
    public static TomcatLauncherPlugin getInstance() {
        return plugin;
    }

    /*
     * @see PrivavikPlugin#startup()
     */
    public void startup() throws CoreException {
        super.startup();
        // Runs after super.startup so the base plugin is ready before the server registers.
        Tomcat7.getDefault();
    }
    
    @Override
    protected boolean isValidVM(IVMInstall vmInstall) {
    	File rootDirectory = vmInstall.getInstallLocation();
		if (!rootDirectory.exists())
			return false;
		
    	// Installs that don't implement IVMInstall2 expose no version and pass once their
    	// directory exists.
    	if (vmInstall instanceof IVMInstall2)
    	{
    		String javaVersion = ((IVMInstall2)vmInstall).getJavaVersion();
    		if (!PlatformUtil.testVMVersion(javaVersion, 1, 5, 0))
    			return false;
    	}
    	return true;
    }
}
