package com.privavik.eclipse.easie.geronimo1;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The GeronimoManager handles all launches of an instance of Geronimo as defined by the
 * plugin preferences. 
 */
public class GeronimoManager {
  /**
   * Starts up a Geronimo server.
   * 
   * @param theServerId server id of the Geronimo instance to start
   * @param isDebugModel true if the program is being launched in debug (JDWP) mode, false if
   *                     it is being launched as a classic "run" listener.
   * @throws CoreException on failure to start the launch.
   */
	public void start(String theServerId, boolean isDebugModel) throws CoreException
	{
    // The launch is shown in the debugger whether it runs in debug or run mode.
    JavaVMUtility.showInDebugger (startGeronimo (theServerId, isDebugModel));
	}

  /**
   * Shuts down a Geronimo server if it is running, otherwise it does nothing.
   * 
   * @param theServerId server id of the Geronimo instance to shut down
   * 
   * @throws CoreException on any error that occurs during server shutdown.
   */
	public void stop(String theServerId) throws CoreException
	{
    // Stops by terminating the launch registered under theServerId, so it must be the same id that
    // start() was given.
    JavaVMUtility.terminate (JavaVMUtility.getLaunchByServerId(theServerId), EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
	}

  /**
   * Run Geronimo's deployer.
   * 
   * @param theDeployedArchivePath the local, on-disk file path of the jar used by the deployer.
   * 
   * @throws CoreException on any error that occurs during deployment
   */
  public void runDeployer (IPath theDeployedArchivePath) throws CoreException
  {
    JavaVMUtility.showInDebugger (deployToGeronimo (theDeployedArchivePath));
  }
  
  /**
   * Run Geronimo's undeployer.
   * 
   * @param theDeployedArchivePath the local, on-disk file path of the jar used by the undeployer.
   * 
   * @throws CoreException on any error that occurs during undeployment
   */
  public void runUndeployer (IPath theDeployedArchivePath) throws CoreException
  {
    JavaVMUtility.showInDebugger (undeployFromGeronimo (theDeployedArchivePath));
  }

	
/*
 * Private helper methods
 */
  
  /**
   * Runs the actual java launch that starts the server.
   */
	private Launch startGeronimo(String theServerId, boolean isDebugModel)
  throws CoreException
	{
		Launch result = null;

    IPreferenceStore prefStore = GeronimoLauncherPlugin.getInstance().getPreferenceStore();
    
    // By the time we've reached this point JDK_HOME is set to the location of the JDK
    // we're currently using       
    result = JavaVMUtility.execute("-jar", getStartupClasspathArgs(), getStartupVMArgs(),  //$NON-NLS-1$
          getStartupProgramArgs(), 
          GeronimoConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore), 
          JavaVMUtility.getVMInstall (prefStore.getString(
            "JDK_INSTALLATION_NAME")),  //$NON-NLS-1$
            isDebugModel, theServerId, new JSPSourceLocator(), false);

		return result;
	}

  /**
   * Runs the actual java launch that runs the deployer.
   */
	private Launch deployToGeronimo(IPath deployedPath)
    throws CoreException
  {
    IPreferenceStore prefStore = GeronimoLauncherPlugin.getInstance().getPreferenceStore();
    
    String[] programArgs = getDeploymentProgramArgs();
    // The deployer's target is always the last argument, so the placeholder entry must stay last
    // in DEPLOY_PROGRAM_ARGS. The value is the archive's full OS path.
    programArgs[programArgs.length - 1] = deployedPath.toOSString();
    
    // The deployer reuses the server's classpath, VM arguments, working directory and JDK. It
    // always runs in run mode under the fixed name "Geronimo Deployer".
    return JavaVMUtility.execute("-jar", getStartupClasspathArgs(), getStartupVMArgs(),  //$NON-NLS-1$
        programArgs, 
        GeronimoConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore), 
        JavaVMUtility.getVMInstall (prefStore.getString(
            "JDK_INSTALLATION_NAME")),  //$NON-NLS-1$
            false, "Geronimo Deployer", new JSPSourceLocator(), false); //$NON-NLS-1$
  }
  
  /**
   * Runs the actual java launch that runs the undeployer.
   */
  private Launch undeployFromGeronimo(IPath deployedPath)
      throws CoreException
    {
      IPreferenceStore prefStore = GeronimoLauncherPlugin.getInstance().getPreferenceStore();
      
      String[] programArgs = getUndeploymentProgramArgs();
      // The undeployer gets a module name, not a path: the last segment without its extension, so
      // /work/out/shop.war becomes shop.
      programArgs[programArgs.length - 1] = 
        deployedPath.removeFileExtension().lastSegment();
      
      // Same launch settings as the deployer, including its name.
      return JavaVMUtility.execute("-jar", getStartupClasspathArgs(), getStartupVMArgs(),  //$NON-NLS-1$
          programArgs, 
          GeronimoConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore), 
          JavaVMUtility.getVMInstall (prefStore.getString(
              "JDK_INSTALLATION_NAME")),  //$NON-NLS-1$
              false, "Geronimo Deployer", new JSPSourceLocator(), false); //$NON-NLS-1$
    }

  /**
   * Returns a String array containing the current vm arguments.
   */
  private String[] getStartupVMArgs ()
  {
    // Converted on every call, so changed preferences such as LIBRARY_PATH take effect on the next
    // launch.
    return ParameterizedArgument.convertToStringArray (GeronimoConstant.STARTUP_VM_ARGS,
      GeronimoLauncherPlugin.getInstance().getPreferenceStore());
  }

	/**
	 * Returns a string array containing the current classpath entries.
	 */
  private String[] getStartupClasspathArgs()
	{
    // The same classpath is used for server, deployer and undeployer launches.
    return ParameterizedArgument.convertToStringArray (GeronimoConstant.STARTUP_CLASSPATH,
      GeronimoLauncherPlugin.getInstance().getPreferenceStore()); 
	}
  
  /**
   * Returns a string array containing the current program arguments
   */
  private String[] getStartupProgramArgs()
  {
    return ParameterizedArgument.convertToStringArray (GeronimoConstant.STARTUP_PROGRAM_ARGS,
      GeronimoLauncherPlugin.getInstance().getPreferenceStore()); 
  }
  
  /**
   * Returns a string array containing the current deployer program arguments
   */
  private String[] getDeploymentProgramArgs()
  {
    return ParameterizedArgument.convertToStringArray (GeronimoConstant.DEPLOY_PROGRAM_ARGS,
      GeronimoLauncherPlugin.getInstance().getPreferenceStore()); 
  }
  
  /**
   * Returns a string array containing the current undeployer program arguments
   */
  private String[] getUndeploymentProgramArgs()
  {
    return ParameterizedArgument.convertToStringArray (GeronimoConstant.UNDEPLOY_PROGRAM_ARGS,
      GeronimoLauncherPlugin.getInstance().getPreferenceStore()); 
  }

  /**
   * Builds the same launch as startGeronimo() as a configuration working copy, without starting
   * it.
   */
  public ILaunchConfigurationWorkingCopy createLaunchConfiguration(String theServerId, String theServerName, boolean isDebugModel) throws CoreException {
    IPreferenceStore prefStore = GeronimoLauncherPlugin.getInstance().getPreferenceStore();
    
    return JavaVMUtility.createLaunchConfiguration("-jar", getStartupClasspathArgs(), getStartupVMArgs(), //$NON-NLS-1$
        getStartupProgramArgs(), GeronimoConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore), 
        JavaVMUtility.getVMInstall (prefStore.getString(
            "JDK_INSTALLATION_NAME")),  //$NON-NLS-1$
            isDebugModel, theServerId, theServerName, new JSPSourceLocator());
  }
}
