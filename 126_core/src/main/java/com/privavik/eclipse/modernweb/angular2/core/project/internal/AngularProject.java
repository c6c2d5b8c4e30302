package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.privavik.eclipse.modernweb.angular2.core.project.IAngularProject;
import com.privavik.eclipse.modernweb.common.core.project.internal.NodejsProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Adapter for an Angular project without a CLI config. The manager uses it only after the CLI
 * check has failed.
 */
public class AngularProject extends NodejsProject implements IAngularProject {

  /**
   * Constructor of 'package.json'-based project.
   * 
   * @param project
   *          eclipse resource project
   */
  protected AngularProject(IProject project) {
    super(project);
  }

  /**
   * An error-safe list of 'tsconfig.json' files found in the project.
   * 
   * @return
   * @throws CoreException
   */
  @Override
  public IFile[] getTSConfigFiles() throws CoreException {
    // TODO: search 'tsconfig.json' files and return them
    return new IFile[] {};
  }
}
