package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;

/**
 * An application server that the launcher framework starts and stops as a Java process built
 * from its launcher plug-in's preferences, and to which projects are deployed.
 */
public interface IAppServer {

    /** The unique id of this server instance; the registry key and the launch's server id. */
    String getId();

    /** The display name of this server instance. */
    String getName();

    /** The display name of the server type. */
    String getTypeName();

    /** The plug-in whose preference store holds this server's launch settings. */
    PrivavikPlugin getLauncherPlugin();

    /** Starts the server in the launch mode its preferences name (START_IS_DEBUG). */
    void start() throws PrivavikCoreException;

    /** Starts the server in debug (<code>true</code>) or run mode. */
    void start(boolean isDebug) throws PrivavikCoreException;

    /** Stops the server; failures are reported to the user, not thrown. */
    void shutdown();

    /** Whether the preferences describe a server that can be launched. */
    boolean isConfigured();

    /** Whether the server's launch is running. */
    boolean isRunning();

    /** Whether the user enabled this server (SERVER_ENABLEMENT). */
    boolean isEnabled();

    /** Throws with the validation message when the server is not configured. */
    void validateConfiguration() throws PrivavikCoreException;

    /** <code>null</code> when the server is configured, else a message that tells what is missing. */
    String getValidationMessage();

    /** The id of this server's root preference page. */
    String getPreferenceRoot();

    /** The deployment directory relative to the server's installation directory. */
    String getRelativePackagedDeploymentLocation();

    boolean isSupportedModel(int theModel);

    boolean useSuffixOnExplodedDirs();

    String getExplodedRootContextDirName();

    /** The name of the class that the server's JSP compiler generates for a JSP. */
    String javaClassnameNameForJspPath(String theJspPath);

    /** Whether a generated Java file or class name comes from this server's JSP compiler. */
    boolean isProducedBy(String theJavaFilename);

    /** The JSP path a generated class was compiled from, or the class name when unknown. */
    String jspPathForJavaClassname(String theJavaClassName);

    Image getSmallImage();

    /** A saved launch configuration that starts this server. */
    ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException;
}
