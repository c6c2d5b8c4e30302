/*
 * Runs Jetty as a separate Java VM through JavaVMUtility, building its classpath, VM and program
 * arguments on every call from the JettyConstant arrays resolved against the plug-in's current
 * preferences. start launches the startup class, in debug mode when asked, and shows the launch in
 * the debugger. stop launches the shutdown class the same way but never in debug mode, and a
 * background thread terminates that stop launch if it is still running about seven seconds later.
 * createLaunchConfiguration builds a saved configuration from the same startup arguments instead
 * of launching.
 */
package com.privavik.eclipse.easie.jetty;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

public class JettyManager {

	private JettyLauncherPlugin plugin;

	public JettyManager( JettyLauncherPlugin thePlugin ){
		plugin = thePlugin;
	}
	
	public void start( String theServerId, boolean isDebugModel, String launchName ) 
			throws CoreException 
	{
    	JavaVMUtility.showInDebugger(
    			 startJetty( theServerId, isDebugModel, launchName ));
	}

	public void stop( String theServerId, String launchName ) 
			throws CoreException 
	{
		// Declared final so the anonymous watchdog thread can use it.
		final Launch launch = stopJetty( theServerId, launchName );
		JavaVMUtility.showInDebugger( launch );
		
		// terminate the stop launch if it is still running after a delay
        new Thread(new Runnable() {
            public void run() {
                try {
                    try {
                        Thread.sleep(7000L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    // A launch that has already ended is left alone; termination errors are only
                    // logged.
                    if (!launch.isTerminated())
                        launch.terminate();
                } catch (DebugException e) {
                    JettyLauncherPlugin.getInstance().log(e);
                }
            }
        }).start();
	}
	
	private Launch startJetty(
			String theServerId, 
			boolean isDebugModel, 
			String launchName ) 
	throws CoreException
	{		
		// The directory argument and the VM install are both read from this store at call time, so
		// preference changes apply to the next launch.
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		
    	return JavaVMUtility.execute( 
    				JettyConstant.STARTUP_CLASS,
    				getStartupClasspathArgs(),
    				getStartupVMArgs(),
    				getStartupProgramArgs(),
    				JettyConstant.STARTUP_DIRECTORY_ARG.getParameterString( prefStore ),
    				JavaVMUtility.getVMInstall( 
    						ServerPreferencesUtils.getJDKInstallationName( prefStore ) ), 
    				isDebugModel, 
    				theServerId, 
    				launchName,
    				new JSPSourceLocator(), 
    				false );
	}

	private Launch stopJetty(
			String theServerId, 
			String launchName ) 
	throws CoreException
	{		
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		
	   	// Passes the startup directory entry, which is the same object as SHUTDOWN_DIRECTORY_ARG.
	   	return JavaVMUtility.execute( 
    				JettyConstant.SHUTDOWN_CLASS,
    				getShutdownClasspathArgs(),
    				getShutdownVMArgs(),
    				getShutdownProgramArgs(),
    				JettyConstant.STARTUP_DIRECTORY_ARG.getParameterString( prefStore ),
    				JavaVMUtility.getVMInstall( 
		    				ServerPreferencesUtils.getJDKInstallationName( prefStore ) ), 
    				false, 
    				theServerId, 
    				launchName,
    				new JSPSourceLocator(), 
    				true );
	}	

	/**
	 * The startup getters are protected and can be overridden; createLaunchConfiguration uses them
	 * too, so an override changes both real launches and saved configurations.
	 */
	protected String[] getStartupVMArgs(){
		return ParameterizedArgument.convertToStringArray( 
					JettyConstant.STARTUP_VM_ARGS, plugin.getPreferenceStore() );
	}

	private String[] getShutdownVMArgs(){
		return ParameterizedArgument.convertToStringArray( 
				JettyConstant.SHUTDOWN_VM_ARGS, plugin.getPreferenceStore() );
	}
	
	protected String[] getStartupClasspathArgs(){
		return ParameterizedArgument.convertToStringArray( 
				JettyConstant.STARTUP_CLASSPATH, plugin.getPreferenceStore() );
	}

	private String[] getShutdownClasspathArgs(){
		return ParameterizedArgument.convertToStringArray( 
					JettyConstant.SHUTDOWN_CLASSPATH, plugin.getPreferenceStore() );
	}
	
	protected String[] getStartupProgramArgs(){
		return ParameterizedArgument.convertToStringArray( 
				JettyConstant.STARTUP_PROGRAM_ARGS, plugin.getPreferenceStore() );
	}

	private String[] getShutdownProgramArgs(){
		return ParameterizedArgument.convertToStringArray( 
				JettyConstant.SHUTDOWN_PROGRAM_ARGS, plugin.getPreferenceStore() );
	}
	
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
			boolean isDebugModel,
			String theServerId, 
			String theServerName, 
			String bundleName, 
			String serverClassName, 
			String imageURL, 
			String deploymentbaseDir ) 
	throws CoreException	
	{	    
	    IPreferenceStore prefStore = plugin.getPreferenceStore();
	    
		return JavaVMUtility.createLaunchConfiguration( 
				JettyConstant.STARTUP_CLASS,
				getStartupClasspathArgs(),
				getStartupVMArgs(),
				getStartupProgramArgs(),
				JettyConstant.STARTUP_DIRECTORY_ARG.getParameterString( prefStore ),
				JavaVMUtility.getVMInstall( 
						ServerPreferencesUtils.getJDKInstallationName( prefStore ) ), 
				isDebugModel, 
				new JSPSourceLocator(),
				theServerId, theServerName, bundleName, serverClassName, 
				imageURL, deploymentbaseDir );    			
	}
}
