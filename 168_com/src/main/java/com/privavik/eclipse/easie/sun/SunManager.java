/*
 * Runs the server's start and stop commands as separate Java launches through JavaVMUtility, each
 * built from the current preference values of the launcher plug-in. Each launch resolves the
 * mode's argument tables against that store at the moment it is made, so preference changes take
 * effect on the next start or stop without rebuilding the manager. The methods that take an id
 * work for any server id, while the no-argument start, stop and createLaunchConfiguration use the
 * server given to the second constructor. Start launches and launch configurations also get a JSP
 * source locator for debugging.
 */
package com.privavik.eclipse.easie.sun;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Base for launching the server. Subclasses supply classpath, VM args, program args and working
 * directory, either as resolved strings (getStartupVMArgs() ...) or as argument tables per mode
 * (getVMArgs(Mode) ...), from which the strings are resolved by default; the JDK is chosen by the
 * "JDK_INSTALLATION_NAME" preference.
 */
public abstract class SunManager implements IAppServerManager
{
	/**
	 * The source of every preference value that the launches read; it is set once by the
	 * constructors.
	 */
	private SunLauncherPlugin plugin;
	/**
	 * Only the server constructor sets this field; with the plug-in constructor it stays null, so
	 * the server-less start, stop and createLaunchConfiguration methods need the server
	 * constructor.
	 */
	private IAppServer server;

	public SunManager( SunLauncherPlugin thePlugin )
	{
		plugin = thePlugin;
	}

	/** The manager of theServer, whose launcher plug-in holds the settings. */
	public SunManager( IAppServer theServer )
	{
		// The cast requires theServer's launcher plug-in to be a SunLauncherPlugin; any other
		// plug-in raises a ClassCastException.
		this( (SunLauncherPlugin) theServer.getLauncherPlugin() );
		server = theServer;
	}
	
	public void start( String theServerId, boolean isDebugModel ) throws CoreException
	{
		// The server id doubles as the launch name.
		start( theServerId, isDebugModel, theServerId );
	}

	public void start( String theServerId, boolean isDebugModel, String launchName ) throws CoreException
	{
		JavaVMUtility.showInDebugger(startSun( theServerId, isDebugModel, launchName ));
	}
	
	public void stop( String theServerId ) throws CoreException
	{
		stop( theServerId, theServerId );
	}

	public void stop( String theServerId, String launchName ) throws CoreException
	{
		JavaVMUtility.showInDebugger(stopSun( theServerId, launchName ));
	}

	/** Starts the server this manager was made for. */
	public ILaunch start( boolean isDebug ) throws CoreException
	{
		// Unlike the void overloads, this method returns the launch after showing it in the
		// debugger.
		Launch launch = startSun( server.getId(), isDebug, server.getName() );
		JavaVMUtility.showInDebugger( launch );
		return launch;
	}

	public void stop() throws CoreException
	{
		stop( server.getId(), server.getName() );
	}

	public ILaunchConfigurationWorkingCopy createLaunchConfiguration( boolean isDebug ) throws CoreException
	{
		return createLaunchConfiguration( server.getId(), server.getName(), isDebug );
	}
	
	protected SunLauncherPlugin getPlugin()
	{
		return plugin;
	}
	
	protected Launch startSun( String theServerId, boolean isDebugModel, String launchName ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// Arguments are resolved at call time, so each start sees the current store; the JDK comes
		// from the installation name, and debug mode follows the caller.
		return JavaVMUtility.execute( getClassName( IAppServerManager.Mode.STARTUP ), getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(), 
	    			  			   getStartupDirectory(), JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )), isDebugModel, 
	    			  			   theServerId, launchName, new JSPSourceLocator(), false);
	}

	protected Launch stopSun( String theServerId, String launchName ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// Stop always runs without debugging and uses the startup directory as its working
		// directory.
		return JavaVMUtility.execute( getClassName( IAppServerManager.Mode.SHUTDOWN ), getShutdownClasspathArgs(), getShutdownVMArgs(), getShutdownProgramArgs(), 
			  		   getStartupDirectory(), JavaVMUtility.getVMInstall(prefStore.getString( "JDK_INSTALLATION_NAME" )), false, 
			  		   theServerId, launchName, new JSPSourceLocator(), true);
		
	}

	/** The main class of the mode's command: PEMain unless a subclass names another. */
	protected String getClassName( IAppServerManager.Mode theMode )
	{
		// Both constants name the same class, so the mode changes the result only once a subclass
		// overrides this method.
		return theMode == IAppServerManager.Mode.SHUTDOWN ? SunConstant.SHUTDOWN_CLASS : SunConstant.STARTUP_CLASS;
	}

	/** The argument tables of a mode; a subclass gives them or overrides the getters below. */
	protected ParameterizedArgument getDirectory( IAppServerManager.Mode theMode )
	{
		// Null here means no working directory, which getStartupDirectory passes on as null.
		return null;
	}

	protected ParameterizedArgument[] getVMArgs( IAppServerManager.Mode theMode )
	{
		// The base tables are empty, so a subclass that overrides neither these tables nor the
		// string getters supplies no argument entries.
		return new ParameterizedArgument[0];
	}

	protected ParameterizedArgument[] getClasspathArgs( IAppServerManager.Mode theMode )
	{
		return new ParameterizedArgument[0];
	}

	protected ParameterizedArgument[] getProgramArgs( IAppServerManager.Mode theMode )
	{
		return new ParameterizedArgument[0];
	}

	private String[] resolve( ParameterizedArgument[] theArgs )
	{
		// Each entry is resolved by ParameterizedArgument against the plug-in's preference store
		// at the time of the call.
		return ParameterizedArgument.convertToStringArray( theArgs, plugin.getPreferenceStore() );
	}

	protected String getStartupDirectory()
	{
		ParameterizedArgument directory = getDirectory( IAppServerManager.Mode.STARTUP );
		// Resolves the startup directory argument against the store; the result is null when no
		// directory argument is given.
		return directory == null ? null : directory.getParameterString( plugin.getPreferenceStore() );
	}

	protected String[] getStartupVMArgs()
	{
		return resolve( getVMArgs( IAppServerManager.Mode.STARTUP ) );
	}

	protected String[] getShutdownVMArgs()
	{
		return resolve( getVMArgs( IAppServerManager.Mode.SHUTDOWN ) );
	}

	protected String[] getStartupClasspathArgs()
	{
		return resolve( getClasspathArgs( IAppServerManager.Mode.STARTUP ) );
	}

	protected String[] getShutdownClasspathArgs()
	{
		return resolve( getClasspathArgs( IAppServerManager.Mode.SHUTDOWN ) );
	}

	protected String[] getStartupProgramArgs()
	{
		return resolve( getProgramArgs( IAppServerManager.Mode.STARTUP ) );
	}

	protected String[] getShutdownProgramArgs()
	{
		return resolve( getProgramArgs( IAppServerManager.Mode.SHUTDOWN ) );
	}

	public ILaunchConfigurationWorkingCopy createLaunchConfiguration( String theServerId, String theServerName, boolean isDebugModel ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
	    // Builds the same command that startSun would run, but only as a launch configuration
	    // working copy; nothing is started here.
	    return JavaVMUtility.createLaunchConfiguration( getClassName( IAppServerManager.Mode.STARTUP ), 
	    											  getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(), 
	    											  getStartupDirectory(), JavaVMUtility.getVMInstall( prefStore.getString( "JDK_INSTALLATION_NAME" ) ), isDebugModel, 
	    											  theServerId, theServerName, new JSPSourceLocator());
	}
	
	/**
	 * As above; the saved configuration also records the launcher bundle, the server class, its
	 * icon and its deployment directory.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration( boolean isDebugModel, String theServerId, String theServerName,
			String bundleName, String serverClassName, String imageURL, String deploymentbaseDir ) throws CoreException
	{
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// Passes the same resolved startup values as the overload above; in this JavaVMUtility
		// overload the source locator comes before the server fields.
		return JavaVMUtility.createLaunchConfiguration( getClassName( IAppServerManager.Mode.STARTUP ),
				getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(),
				getStartupDirectory(), JavaVMUtility.getVMInstall( prefStore.getString( "JDK_INSTALLATION_NAME" ) ), isDebugModel,
				new JSPSourceLocator(), theServerId, theServerName, bundleName, serverClassName, imageURL, deploymentbaseDir );
	}
}
