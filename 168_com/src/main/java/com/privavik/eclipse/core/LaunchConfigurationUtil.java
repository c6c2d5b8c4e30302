/*
 * Static helpers for Eclipse debug launch configurations. They look up the local server launch
 * type, list its saved configurations, build temporary remote Java working copies, and start
 * debugging a server configuration. For debugging, the port and host are written into the connect
 * map of an unsaved working copy, which is then handed to
 * ExternalDebugLaunchConfigurationDelegate. The launch manager always comes from DebugPlugin, and
 * no other state is kept between calls.
 */
package com.privavik.eclipse.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public class LaunchConfigurationUtil {
    
    /**
     * Type identifier that isLaunchConfigServerType compares against and
     * getMEServerLaunchConfigurationType looks up.
     */
    public static final String ME_LAUNCH_CONFIG_TYPE_ID = "com.privavik.eclipse.wdt.jsp.debug.localServer";
	public static final String REMOTE_JAVA_LAUNCH_CONFIG_TYPE_ID = "org.eclipse.jdt.launching.remoteJavaApplication"; //$NON-NLS-1$
	public static final String CUSTOM_CONSOLE_PROCESS_FACTORY_ID = "com.privavik.eclipse.core.ui.console.CustomConsoleProcessFactory"; //$NON-NLS-1$

    
    public static ILaunchManager getLaunchManager() {
        return DebugPlugin.getDefault().getLaunchManager();
    }
    
    /**
     * utility method to test, if configuration is of the local server launch config type
     * 
     * @param configuration launch configuration to test
     * @return true if of the local server launch config type, otherwise false
     */
    public static boolean isLaunchConfigServerType(ILaunchConfiguration configuration) {
        try {
            // A null configuration, a null type or a CoreException from getType all give false, so
            // callers never see an exception.
            if (configuration == null) return false;
            
            ILaunchConfigurationType aConfigType = configuration.getType();
            if ( (aConfigType == null) || 
                    (! aConfigType.getIdentifier().equals(ME_LAUNCH_CONFIG_TYPE_ID)) ) {
                return false;
            }
            return true;
        } catch (CoreException e) { 
            Trace.trace(3, "Error occured while checking launch configuration type", e);
            return false;
        }
    }
    
    /**
    * Returns all available MEServer launch configurations.
    * 
    * @return The always non null list of MEServer launch configuration
    */
    public static List<ILaunchConfiguration> getMEServerLaunchConfigurations() {
    	List<ILaunchConfiguration> serverLaunchConfigurations = new ArrayList<ILaunchConfiguration>();
        try {
            // The result is a new mutable list. If fetching the configurations throws, nothing has
            // been added yet, so the list comes back empty.
            serverLaunchConfigurations.addAll(Arrays.asList(getLaunchManager().getLaunchConfigurations(getMEServerLaunchConfigurationType())));
        } catch (CoreException e) { 
            Trace.trace(3, "Error occured while getting MEServer launch configurations ", e);
        }
        return serverLaunchConfigurations;
    }
    
    /**
     * @return launch configuration type for local MeServer or null
     */
    public static ILaunchConfigurationType getMEServerLaunchConfigurationType() {
        try {
            // Any exception is logged and turned into null, so callers must handle a null type.
            return getLaunchManager().getLaunchConfigurationType(ME_LAUNCH_CONFIG_TYPE_ID);
        } catch (Exception e) {
            Trace.trace(3, "Error occured while getting launch configuration type", e);
            return null;
        }
    }
    
    public static String generateLaunchConfigServerId(String configName) {
        final char[] INVALID_CHARS = {'\\', '/', ':', '*', '?', '"', '<', '>', '|' ,'\0', '@', '&', '.', ';'};
        // Null or empty names give "" rather than null.
        if (configName == null || configName.length() == 0) return "";
        for (char ch: INVALID_CHARS) {
        	// Each listed character becomes ':', so "my.server/1" turns into "my:server:1". ':' is
        	// itself in the list, so it maps to itself.
        	configName = configName.replace(String.valueOf(ch), ":");
        }
        return configName;
    }
    
    @SuppressWarnings("unchecked")
	private static void setDebugArgument(ILaunchConfigurationWorkingCopy config, String attribKey, String key, String value) {
    	try {
			// The stored map is copied and never changed in place; the updated copy is stored
			// through setAttribute. A CoreException is swallowed and leaves the attribute as it
			// was.
			Map<String, String> args = config.getAttribute(attribKey, (Map) null);
			if (args != null ) {
				args = new HashMap<String, String>(args);
			}
			else {
				args = new HashMap<String, String>();
			}
			// String.valueOf turns a null value into the text "null".
			args.put(key, String.valueOf(value));
			config.setAttribute(attribKey, args);
		} catch (CoreException e) {
		}
    }
    
    
    /**
	 * A utility method that returns a temporary remote java launch config
	 * working copy, prepared with attributes related to the given server type
	 * and the shutdown flag.
	 */
	public static ILaunchConfigurationWorkingCopy getRemoteLaunchConfiguration(String theServerType, boolean theIsShutdownFlag) throws CoreException {
	    ILaunchConfigurationWorkingCopy aWorkingCopy = null;
	    // building debug launch config working copy
	    ILaunchConfigurationType aRemoteJavaLaunchConfigType = DebugPlugin.getDefault().getLaunchManager().
	        getLaunchConfigurationType(REMOTE_JAVA_LAUNCH_CONFIG_TYPE_ID); 
	    if (aRemoteJavaLaunchConfigType != null) {
	        // A null container keeps the copy in local metadata, and it is named after the server
	        // type. If the remote Java type is not registered, null is returned.
	        aWorkingCopy = aRemoteJavaLaunchConfigType.newInstance(null, theServerType);    
        
	        aWorkingCopy.setAttribute("SERVER_TYPE_ID", theServerType);
	        // Attributes are stored as strings, so true becomes "true".
	        aWorkingCopy.setAttribute("LAUNCH_IS_TEMPORARY", true+"");
	        aWorkingCopy.setAttribute("LAUNCH_IS_SHUTDOWN", String.valueOf(theIsShutdownFlag));
        }
	    return aWorkingCopy;
	}
	
	public static void startDebugging(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Changes go to a working copy that is never saved, so the stored configuration keeps its
		// original connect map.
		ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
		// Missing attributes fall back to port "7896" and host "localhost". Only an attribute
		// stored as empty stops the launch below.
		String port = configuration.getAttribute("SERVER_DEBUG_PORT_ATTR", "7896");
		String host = configuration.getAttribute("SERVER_HOST_NAME_ATTR", "localhost");
		if (port == null || port.length() <= 0) return;
		Trace.trace(1, "DebugPort " + port + " at " + host);
		setDebugArgument(wc, IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, "port", port);
	    // The second call copies the map the first call stored, so the connect map holds both
	    // "port" and "hostname".
	    setDebugArgument(wc, IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, "hostname", host);
		ExternalDebugLaunchConfigurationDelegate debuggingDelegate = new ExternalDebugLaunchConfigurationDelegate();
		Trace.trace(5, "Starting debugging");
		// The delegate gets the modified working copy, not the original configuration, so it sees
		// the new port and host.
		debuggingDelegate.launch(wc, mode, launch, monitor);
	}
	

}
