/*
 * Checks a local web server launch configuration before the server starts, and builds the
 * localhost URL for a port. validate throws a PrivavikCoreException at the first failing check, in
 * this order: mapped resources, project existence, project open, local location, then port.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LocalWebServerLaunchingUtils {

    /**
     * Only the project of the first mapped resource is checked; further resources are ignored.
     */
    public static void validate(ILaunchConfiguration launchConfig,
        String mode) throws CoreException {
        if (launchConfig.getMappedResources() == null || 
            launchConfig.getMappedResources().length == 0) {
            throw new PrivavikCoreException(
                    "No project assigned to the launch configuration.", //$NON-NLS-1$
                    LocalWebServerCorePlugin.getDefault());
        }
        IProject project = launchConfig.getMappedResources()[0]
                .getProject();
        if (!project.exists()) {
            throw new PrivavikCoreException(
                    "Project {0} does not exist.", //$NON-NLS-1$
                    LocalWebServerCorePlugin.getDefault(),
                    project.getName());
        }
        if (!project.isAccessible()) {
            throw new PrivavikCoreException(
                    "Project {0} is closed.", //$NON-NLS-1$
                    LocalWebServerCorePlugin.getDefault(),
                    project.getName());
        }
        // An Eclipse project has no local location when its contents live on a non-local file
        // system.
        if (project.getLocation() == null) {
            throw new PrivavikCoreException(
                    "Project {0} is not located on the local file system.", //$NON-NLS-1$
                    LocalWebServerCorePlugin.getDefault(),
                    project.getName());
        }
       // Trimmed, so " 8080 " passes; a blank value fails here before parsing is tried.
       String port = launchConfig.getAttribute(LocalWebServerLaunchConfigDelegate.ATTR_PORT, "4200").trim();
       if (port.isEmpty()) {
            throw new PrivavikCoreException(
                    "Please specify port.", //$NON-NLS-1$
                    LocalWebServerCorePlugin.getDefault());
       }
       // parseInt rejects text such as "80a" and numbers outside the int range such as
       // "99999999999".
       try {
           Integer.parseInt(port);
       } catch (Exception e) {
           throw new PrivavikCoreException(
                   "Port number must be an integer. Error for \"{0}\".", //$NON-NLS-1$
                   LocalWebServerCorePlugin.getDefault(),
                   port);
           
       }
       
    }

    public static String getServerURL(String port) {
        return MessageFormat.format("http://localhost:{0}/", //$NON-NLS-1$
                port);
    }
}
