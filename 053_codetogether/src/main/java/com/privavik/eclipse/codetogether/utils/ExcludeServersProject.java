/*
 * Reports a project as excluded when its project-scoped WST server core preferences set the
 * server-project flag to true; a missing node or key counts as not excluded.
 */
package com.privavik.eclipse.codetogether.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ExcludeServersProject implements IExcludeProject {

  @Override
  public boolean isExcluded(IProject project) {
    ProjectScope projectScope = new ProjectScope(project);
    IEclipsePreferences wstNode = projectScope.getNode("org.eclipse.wst.server.core");
    if (wstNode != null) {
      if (wstNode.getBoolean("org.eclipse.wst.server.core.isServerProject", false)) {
        return true;
      }
    }
    return false;
  }

}
