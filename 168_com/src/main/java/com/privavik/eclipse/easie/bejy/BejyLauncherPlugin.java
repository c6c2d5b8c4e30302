/*
 * Plugin singleton that loads the Bejy resource bundle, registers the Bejy server on startup and
 * checks the Bejy preferences. The constructor stores the instance for getInstance before the
 * bundle loads, and a missing bundle is only logged. startup, also reached from earlyStartup,
 * calls Bejy.getDefault, which creates and registers the server only while none exists.
 * isConfigured returns the prompt text for the first missing setting or null, and on success
 * writes the LIBRARY_PATH preference used by the startup VM arguments.
 */
package com.privavik.eclipse.easie.bejy;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * Bejy server lifecycle plugin.
 */
public class BejyLauncherPlugin extends EASIEPlugin implements IStartup
{
	private static BejyLauncherPlugin plugin;
    
    public BejyLauncherPlugin()
    {
        super();
        plugin = this;
        
        try
        {   
            // set up our resource bundle
            setResourceBundle(PropertyResourceBundle.getBundle(BejyConstant.PROPERTY_FILENAME_ROOT));
        }
        catch(MissingResourceException ex)
        {
            log("Can\'t find resource bundle '" + BejyConstant.PROPERTY_FILENAME_ROOT + "'. Exception: " + ex);
        }
    }

	public static BejyLauncherPlugin getInstance()
	{
		return plugin;	
	}
    
    public void startup() throws CoreException 
    {
        super.startup();
        
        // Make sure we are registered with EASIECore!
        Bejy.getDefault();
    }

    public void earlyStartup() 
    {
        try 
        {
            // Errors are printed rather than rethrown, so a failed startup does not stop the
            // workbench.
            startup();
        }
        catch (CoreException ex) 
        {
            ex.printStackTrace();
        }
    }
    
    public String isConfigured()
    {
        IPreferenceStore prefs = getPreferenceStore();
        String serverDir = prefs.getString(BejyConstant.BEJY_HOME_KEY);
        prefs.getString("JDK_INSTALLATION_NAME");
        String hostPort = prefs.getString(BejyConstant.PORT_KEY);
		// The port is checked first, so with both port and home missing only the port prompt is
		// returned.
		if (hostPort == null || hostPort.length() == 0)
			return getResourceString(BejyConstant.PORT_PROMPT_KEY);
        if (serverDir == null || serverDir.length() == 0 || !new File(serverDir).isDirectory())
            return getResourceString(BejyConstant.BEJY_HOME_PROMPT_KEY);
		String errorKey = super.isConfigured();
        if(errorKey != null)
            return errorKey;
        
        // Runs only after every check passes, so LIBRARY_PATH keeps its previous value on failure.
        buildJavaLibraryPath();
        
        return null;
    }

    private void buildJavaLibraryPath()
    {
        IPreferenceStore prefs = getPreferenceStore();

        StringBuffer libraryPath = new StringBuffer(128);
        
        // Example: JDK at /opt/jdk and optional entries a and b on Unix give "/opt/jdk/bin:a:b" in
        // double quotes.
        libraryPath.append('"');
        libraryPath.append(JavaVMUtility.getVMInstallLocation(
            prefs.getString("JDK_INSTALLATION_NAME")).getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin");

        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        // An empty or whitespace-only OPT_LIBRARYPATH1 adds nothing, leaving just the JDK bin
        // directory.
        if(optValue != null && optValue.trim().length() > 0)
        {
            ParameterizedArgument[] optLibs =
            {
                new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true),
            };
            
            String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
            
            for(int i = 0; i < optEntries.length; i++)
            {
                libraryPath.append(File.pathSeparator);
                libraryPath.append(optEntries[i]);
            }
        }
        libraryPath.append('"');
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }
}
