package com.privavik.eclipse.easie.bejy;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Starts and stops Bejy.
 */
public class BejyManager
{
    /**
     * Starts the servlet engine in the specified mode.  The current
     * instance is placed into the Run or Debug view in Eclipse.
     * @param isDebugModel indicates if the caller wants the
     *          Bejy instance to be in run or debug mode.
     * @throws CoreException if there is a problem during engine launch.
     */
    public void start(String theServerId, boolean isDebugModel) throws CoreException
    {
        Launch launch;
		launch = startBejy(theServerId, isDebugModel);
		// The launch is handed to the debugger views whether or not it runs in debug mode.
		JavaVMUtility.showInDebugger(launch);
    }
	    
	
	/**
     * Shutdown the servlet engine.  
     * @throws CoreException if there is a problem during engine shutdown.
     */
	public void stop(String theServerId) throws CoreException
	{
		Launch launch;
		
		launch = stopBejy(theServerId);
        // The shutdown launch is shown the same way as the startup one.
        JavaVMUtility.showInDebugger(launch);
	}
	
	/**
     * Launch the servlet engine in the specified mode.
     * @param isDebugModel indicates if the caller wants the
     *          server instance to be in run or debug mode.
     * @throws CoreException if there is a problem during engine launch.
     */
    private Launch startBejy(String theServerId, boolean isDebugModel) throws CoreException
    {
        IPreferenceStore prefStore = BejyLauncherPlugin.getInstance().getPreferenceStore();
        
        // The arguments come from BejyConstant with the current preferences, so the start() and
        // shutdown() paths rebuild LIBRARY_PATH before this runs.
        return JavaVMUtility.execute(BejyConstant.STARTUP_CLASS,
                                     getStartupClasspathArgs(),
									 getStartupVMArgs(),
                                     getStartupProgramArgs(),
                                     BejyConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
									 JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )),
									 isDebugModel, theServerId,
									 new JSPSourceLocator(), false);
    }

    /**
     * Shutdown the servlet engine.
     * @throws CoreException if there is a problem during engine shutdown.
     */
    private Launch stopBejy(String theServerId) throws CoreException
    {
        IPreferenceStore prefStore = BejyLauncherPlugin.getInstance().getPreferenceStore();
                
        // Stops the server by starting a second VM with the same main class and "-shutdown". It is
        // always launched in run mode, and the final flag is true here but false for startup.
        return JavaVMUtility.execute(BejyConstant.SHUTDOWN_CLASS,
									 getShutdownClasspathArgs(),
									 getShutdownVMArgs(),
                                     getShutdownProgramArgs(),
                                     BejyConstant.SHUTDOWN_DIRECTORY_ARG.getParameterString(prefStore),
									 JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )),
									 false, theServerId,
									 new JSPSourceLocator(), true);
    }
		
    /**
     * Build a string array of vm arg strings, expanding/parsing variables.
     * @return a
     *         <code>String[]</code> representing the arg list.
     */
    private String[] getStartupVMArgs()
    {
        // LIBRARY_PATH is read as currently stored; no rebuild happens here.
        return ParameterizedArgument
            .convertToStringArray(
                BejyConstant.STARTUP_VM_ARGS, 
				BejyLauncherPlugin.getInstance().getPreferenceStore()
                );
        }
        
	private String[] getShutdownVMArgs()
	{
		return ParameterizedArgument
			.convertToStringArray(
				BejyConstant.SHUTDOWN_VM_ARGS,	
				BejyLauncherPlugin.getInstance().getPreferenceStore()
				);
	}
	
    /**
     * Build a string array of classpath arg strings, expanding/parsing variables.
     * @return a
     *         <code>String[]</code> representing the arg list.
     */
    private String[] getStartupClasspathArgs()
    {
        return ParameterizedArgument
            .convertToStringArray(
                BejyConstant.STARTUP_CLASSPATH, 
				BejyLauncherPlugin.getInstance().getPreferenceStore()
                );
    }
	
    /**
     * Resolves to the same entries as the startup classpath.
     */
    private String[] getShutdownClasspathArgs()
    {
        return ParameterizedArgument
            .convertToStringArray(
                BejyConstant.SHUTDOWN_CLASSPATH, 
				BejyLauncherPlugin.getInstance().getPreferenceStore()
                );
    }
	
    /**
     * Build a string array of program arg strings, expanding/parsing variables.
     * @return a
     *         <code>String[]</code> representing the arg list.
	  *
     */
    private String[] getStartupProgramArgs()
    {
        return ParameterizedArgument
            .convertToStringArray(
                BejyConstant.STARTUP_PROGRAM_ARGS, 
                BejyLauncherPlugin.getInstance().getPreferenceStore()
                );
    }
	
    private String[] getShutdownProgramArgs()
    {
        return ParameterizedArgument
            .convertToStringArray(
                BejyConstant.SHUTDOWN_PROGRAM_ARGS, 
                BejyLauncherPlugin.getInstance().getPreferenceStore()
                );
    }
    
    /**
     * Uses the same startup arguments as startBejy. They are resolved from the preferences at
     * creation time.
     */
    public ILaunchConfigurationWorkingCopy createLaunchConfiguration(String theServerId, String theServerName, boolean isDebugModel) throws CoreException
    {
        IPreferenceStore prefStore = BejyLauncherPlugin.getInstance().getPreferenceStore();
                
        return JavaVMUtility.createLaunchConfiguration(
									 BejyConstant.STARTUP_CLASS,
									 getStartupClasspathArgs(),
									 getStartupVMArgs(),
                                     getStartupProgramArgs(),
                                     BejyConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
									 JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )),
									 isDebugModel, theServerId,
									 theServerName,
									 new JSPSourceLocator());
    }

}
