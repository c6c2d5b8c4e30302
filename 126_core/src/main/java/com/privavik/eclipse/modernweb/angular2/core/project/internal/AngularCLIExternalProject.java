/*
 * Adapter for an Angular CLI project folder outside the workspace, whose project name comes from
 * the CLI configuration file and not from package.json. loadAngularCliConfig parses that file,
 * caches the JSON with its modification time, and parses it again only after the time changes. The
 * name is taken from the legacy "project.name" entry, then from "defaultProject", then from the
 * first "projects" entry with a non-empty root. The name stays null until a load has run, and
 * getTSConfigFiles loads first before it uses the cached JSON.
 */
package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class AngularCLIExternalProject extends AngularExternalProject {
  /**
   * These hide the superclass fields of the same names; the getters below return these, so the
   * superclass's package.json name is never reported.
   */
  private File projectDir;
  private String projectName;

  private JsonObject angularCliConfig;
  private long angularCliConfigTimestamp;

  public AngularCLIExternalProject(File projectDir) {
    super(projectDir);
    this.projectDir = projectDir;
  }

  public IStatus validateConfigFile() {
    File configFile = AngularProjectUtil
        .getAngularCLIConfigFile(projectDir.getAbsolutePath());
    return AngularProjectUtil.validateAngularCLIConfig(configFile);
  }

  public void loadAngularCliConfig() throws CoreException {
    File angularCliConfigFile = AngularProjectUtil
        .getAngularCLIConfigFile(projectDir.getAbsolutePath());
    // A first call or a changed file time forces a parse; an unchanged time reuses the cached JSON
    // and name.
    if (angularCliConfig == null
        || angularCliConfigFile.lastModified() != angularCliConfigTimestamp) {
      try (FileReader fr = new FileReader(angularCliConfigFile)) {
        // A root that is not a JSON object fails this cast, and the catch below wraps that failure
        // like any I/O or parse error.
        angularCliConfig = (JsonObject) Json.parse(fr);
        // The time is stored only after a successful parse, so a file that failed to parse is
        // tried again on the next call.
        angularCliConfigTimestamp = angularCliConfigFile.lastModified();
        projectName = findDefaultProjectName();
      } catch (Exception e) {
        throw new PrivavikCoreException(Angular2CorePlugin.getDefault(), e);
      }
    }
  }

  private String findDefaultProjectName() {
    JsonObject project = (JsonObject) angularCliConfig.get("project");
    if (project != null) {
      // older projects
      return project.getString("name", "");
    }
    String defaultProject = angularCliConfig.getString("defaultProject", null);
    // An empty "defaultProject" counts as absent, and the search goes on to "projects".
    if (defaultProject != null && !defaultProject.isEmpty()) {
      return defaultProject;
    }
    // else, take the first project with a non-empty root
    JsonValue projectsMap = angularCliConfig.get("projects");
    if (projectsMap instanceof JsonObject) {
      JsonObject projects = (JsonObject) projectsMap;
      // Members are visited in file order. For example, with
      // {"app-e2e":{"root":""},"app":{"root":"apps/app"}} the first entry is skipped for its empty
      // root and "app" is returned.
      for (Iterator<JsonObject.Member> iterator = projects.iterator(); iterator.hasNext();) {
        JsonObject.Member member = iterator.next();
        JsonValue val = member.getValue();
        if (val instanceof JsonObject) {
          if (!((JsonObject) val).getString("root", "").isEmpty()) {
            return member.getName();
          }
        }
      }
    }
    // With none of the three sources present, the name stays null.
    return null;
  }

  /**
   * An error-safe list of 'tsconfig.json' files found in the project.
   * 
   * @return
   * @throws CoreException
   */
  @Override
  public List<File> getTSConfigFiles() throws CoreException {
    loadAngularCliConfig();
    return AngularProjectUtil.getTsConfigFiles(angularCliConfig, projectDir);
  }

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public File getProjectDir() {
		return projectDir;
	}

}
