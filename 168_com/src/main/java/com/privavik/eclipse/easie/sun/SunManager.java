package com.privavik.eclipse.easie.sun;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Base for launching the server. Subclasses supply classpath, VM args, program args and working
 * directory, and the JDK is chosen by the "JDK_INSTALLATION_NAME" preference.
 */
public abstract class SunManager
{
	private SunLauncherPlugin plugin;

	public SunManager( SunLauncherPlugin thePlugin )
	{
		plugin = thePlugin;
	}
	
	/**
	 * start and stop pass the resulting launch to the debugger view.
	 */
	public void start( String theServerId, boolean isDebugModel ) throws CoreException
	{
		JavaVMUtility.showInDebugger(startSun( theServerId, isDebugModel ));
	}
	
	public void stop( String theServerId ) throws CoreException
	{
		JavaVMUtility.showInDebugger(stopSun( theServerId ));
	}
	
	protected SunLauncherPlugin getPlugin()
	{
		return plugin;
	}
	
	private Launch startSun( String theServerId, boolean isDebugModel ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		return JavaVMUtility.execute( SunConstant.STARTUP_CLASS, getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(), 
	    			  			   getStartupDirectory(), JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )), isDebugModel, 
	    			  			   theServerId, new JSPSourceLocator(), false);
	}

	private Launch stopSun( String theServerId ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// Shutdown reuses the startup directory and is never launched in debug mode. Its final
		// argument is true, where startup passes false.
		return JavaVMUtility.execute( SunConstant.SHUTDOWN_CLASS, getShutdownClasspathArgs(), getShutdownVMArgs(), getShutdownProgramArgs(), 
			  		   getStartupDirectory(), JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )), false, 
			  		   theServerId, new JSPSourceLocator(), true);
		
	}
	
	protected abstract String getStartupDirectory();
	protected abstract String[] getStartupVMArgs();
	protected abstract String[] getShutdownVMArgs();
	protected abstract String[] getStartupClasspathArgs();
	protected abstract String[] getShutdownClasspathArgs();
	protected abstract String[] getStartupProgramArgs();
	protected abstract String[] getShutdownProgramArgs();

	/**
	 * Builds a configuration without running it, from the same startup arguments, so it describes
	 * the same command as start.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration( String theServerId, String theServerName, boolean isDebugModel ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
	    return JavaVMUtility.createLaunchConfiguration( SunConstant.STARTUP_CLASS, 
	    											  getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(), 
	    											  getStartupDirectory(), JavaVMUtility.getVMInstall( prefStore.getString( "JDK_INSTALLATION_NAME" ) ), isDebugModel, 
	    											  theServerId, theServerName, new JSPSourceLocator());
	}
	
}
