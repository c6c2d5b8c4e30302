/*
 * Checks a Node.js standalone launch configuration before launching: the first mapped resource
 * must exist, then NodejsInstallManager checks the node install path, and either failure throws a
 * CoreException.
 */
package com.privavik.eclipse.javascript.debug.wip.core.nodejs;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NodeJSLaunchUtils
{
  public static void validateNodeJSStandaloneLaunchConfig(
      ILaunchConfiguration config) throws CoreException
  {

    validateScriptPath(config);
    NodejsInstallManager.validateNodeJSPath(config);
  }

  /**
   * Only the first mapped resource counts; a null or empty array, a null entry or a resource that
   * does not exist all throw.
   */
  private static void validateScriptPath(ILaunchConfiguration conf)
      throws CoreException
  {
    //script file
    IResource[] res = conf.getMappedResources();
    if (res != null && res.length > 0)
    {
      IResource resource = res[0];
      if (resource != null && resource.exists())
      {
        return;
      }
    }
    throw new PrivavikCoreException("Script path has not been provided",
        WipDebugPlugin.getDefault());
  }
}
