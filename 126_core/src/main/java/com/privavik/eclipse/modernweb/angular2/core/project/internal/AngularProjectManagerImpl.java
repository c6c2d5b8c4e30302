package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.project.IAngularProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * A singleton project manager implementation
 */
public class AngularProjectManagerImpl {
  /**
   * Created eagerly when the class loads, and shared by every caller through getInstance.
   */
  private static AngularProjectManagerImpl INSTANCE = new AngularProjectManagerImpl();

  public static AngularProjectManagerImpl getInstance() {
    return INSTANCE;
  }

  private AngularProjectManagerImpl() {
  }

  /**
   * Creates an {@link IAngularProject} instance for a given project.
   * 
   * @param project
   * @return new instance of {@link IAngularProject} for the given project or
   *         {@code null} if {@code project} is not an Angular project.
   */
  public IAngularProject adapt(IProject project) {
    // The CLI check must come first, because a CLI project may also pass the plain Angular check.
    if (AngularProjectUtil.isAngularCLIProject(project)) {
      return new AngularCLIProject(project);
    } else if (AngularProjectUtil.isAngularProject(project)) {
      return new AngularProject(project);
    }
    return null;
  }

  /**
   * Creates an {@link AngularExternalProject} instance for a given project
   * folder.
   * 
   * @param file
   * @return new instance of {@link AngularExternalProject} for the given
   *         folder or {@code null} if {@code file} does not exist or its
   *         Angular CLI configuration cannot be loaded.
   */
  public AngularExternalProject adapt(File file) {
    // A path that does not exist yields null, not an adapter.
    if (!file.exists()) {
      return null;
    }

    if (AngularProjectUtil.isAngularCLIExternalProjectDir(file)) {
      AngularCLIExternalProject angularCLIExternalProject = new AngularCLIExternalProject(
          file);
      try {
        // Loading the CLI config eagerly means a broken config is logged here and yields null,
        // instead of failing on later use.
        angularCLIExternalProject.loadAngularCliConfig();
        return angularCLIExternalProject;
      } catch (CoreException e) {
        Angular2CorePlugin.getDefault().log(e);
        return null;
      }
    }
    // Folders without a CLI config get the package.json-based adapter, which is not validated at
    // this point.
    return new AngularExternalProject(file);
  }

  /**
   * Returns the Angular projects in the workspace.
   * 
   * @return the Angular projects in the workspace; an empty array if there
   *         are none
   */
  public IAngularProject[] getProjects() {
    List<IAngularProject> projects = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
        .getProjects()) {
      // Projects that are not Angular projects give null and are left out.
      IAngularProject ap = adapt(project);
      if (ap != null) {
        projects.add(ap);
      }
    }
    // Returns an empty array, never null, when no workspace project qualifies.
    return projects.toArray(new IAngularProject[projects.size()]);
  }
}
