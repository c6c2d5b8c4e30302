/*
 * Caches one project-settings object per project in a single shared instance, creating it on first
 * request.
 */
package com.privavik.eclipse.code.core.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public enum GeneralSettingsService {

  INSTANCE;

  private final Map<IProject, ProjectGeneralSettings> projectSettings = new HashMap<>();

  /**
   * Synchronized so that two threads asking for the same new project get one shared instance.
   */
  public synchronized ProjectGeneralSettings getProjectSettingsFor( IProject project ) {
    ProjectGeneralSettings projectGeneralSettings = projectSettings.get( project );
    if (projectGeneralSettings == null) {
        projectGeneralSettings = new ProjectGeneralSettings(project);
        projectSettings.put( project, projectGeneralSettings );
    }
    return projectGeneralSettings;
  }

  /**
   * Only drops the cache entry; the next get builds a fresh object over the same preference node.
   */
  public synchronized void removeProjectSettingsFor( IProject project ) {
    projectSettings.remove( project );
  }
}
