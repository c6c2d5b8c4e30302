package com.privavik.eclipse.codetogether.utils;

import org.eclipse.core.resources.IProject;

/**
 * Implementations are contributed through the excludeProject extension point. IgnoreController
 * caches their answers per project.
 */
public interface IExcludeProject {

  /**
   * Service method so that an IExcludeProject service can exclude a project from ignores
   * 
   * @param project the project to check
   * @return true if the project is excluded
   */
  boolean isExcluded(IProject project);
}
