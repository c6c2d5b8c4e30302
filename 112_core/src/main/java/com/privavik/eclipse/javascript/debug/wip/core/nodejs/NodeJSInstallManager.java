/*
 * Static access point that returns the shared Node.js install manager by delegating to
 * NodejsInstallManager.getInstance() under this class's lock.
 */
package com.privavik.eclipse.javascript.debug.wip.core.nodejs;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

@SuppressWarnings("restriction")
public class NodeJSInstallManager
{

  public static synchronized INodejsInstallManager getInstance()
  {
    return NodejsInstallManager.getInstance();
  }
  
}
