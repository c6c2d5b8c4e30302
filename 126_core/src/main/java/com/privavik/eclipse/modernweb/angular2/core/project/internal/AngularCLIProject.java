/*
 * Workspace adapter for an Angular CLI project that reads the CLI configuration file found in the
 * project's location. The parsed JSON is cached with the file's modification time and parsed again
 * when it is missing, when that time changes, or when the file is gone. getTSConfigFiles refreshes
 * that cache and then hands the JSON and the project to AngularProjectUtil to resolve the tsconfig
 * files.
 */
package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.project.IAngularProject;
import com.privavik.eclipse.modernweb.common.core.project.internal.NodejsProject;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class AngularCLIProject extends NodejsProject implements IAngularProject {
  private JsonObject angularCliConfig;
  private long angularCliConfigTimestamp;

  /**
   * Creates an Angular CLI project adapter.
   * 
   * @param project
   *          eclipse resource project
   */
  AngularCLIProject(IProject project) {
    // The constructor is package-private, so instances come from code in this package, such as
    // AngularProjectManagerImpl.adapt.
    super(project);
  }

  private void loadAngularCliConfig() throws CoreException {
    File angularCliConfigFile = AngularProjectUtil
        .getAngularCLIConfigFile(getProject().getLocation().toString());
    // When the file no longer exists, the reload is tried and the reader throws, so callers get an
    // error instead of a stale cached config.
    if (angularCliConfig == null || !angularCliConfigFile.exists()
        || angularCliConfigFile.lastModified() != angularCliConfigTimestamp) {
      try (FileReader fr = new FileReader(angularCliConfigFile)) {
        this.angularCliConfig = (JsonObject) Json.parse(fr);
        // The time is stored only after a successful parse, so a file that failed to parse is read
        // again next time.
        this.angularCliConfigTimestamp = angularCliConfigFile.lastModified();
      } catch (Exception e) {
        throw new PrivavikCoreException(Angular2CorePlugin.getDefault(), e);
      }
    }
  }

  /**
   * An error-safe list of 'tsconfig.json' files found in the project.
   * 
   * @return
   * @throws CoreException
   */
  @Override
  public IFile[] getTSConfigFiles() throws CoreException {
    // This load can throw, so the method throws when the config is missing or unreadable.
    loadAngularCliConfig();
    return AngularProjectUtil.getTsConfigFiles(angularCliConfig, getProject());
  }
}
