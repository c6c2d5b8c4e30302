/*
 * Finds marker files at a project's root by fixed names and reads dependency maps from
 * package.json and composer.json. Each dependency reader resolves the file's local filesystem
 * location, parses it with the minimal-json library and copies each entry's name and string value
 * into a new HashMap. The caller always gets a map: it is empty when the file or its location is
 * missing, when the section is absent, or when parsing fails.
 */
package com.privavik.eclipse.code.core.projects.util;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ProjectUtil {

  private final static String TSCONFIG_JSON_FILE = "tsconfig.json";
  private final static String PACKAGE_JSON_FILE = "package.json";
  private final static String COMPOSER_JSON_FILE = "composer.json";

  public static boolean isTypescriptProject(IProject project) {
    return getTypescriptConfigFile(project).exists();
  }
  
  public static IFile getTypescriptConfigFile(IProject project) {
    return project.getFile(TSCONFIG_JSON_FILE);
  }
  
  public static boolean hasPackageJson(IProject project) {
    return project.getFile(PACKAGE_JSON_FILE).exists();
  }
  
  public static boolean hasComposerJson(IProject project) {
    return project.getFile(COMPOSER_JSON_FILE).exists();
  }

  /**
   * Only the top-level "dependencies" object is read, so packages listed under other keys are not
   * returned.
   */
  public static Map<String, String> getPackageJsonDependencies(IProject project) {
    Map<String, String> dependencies = new HashMap<String, String>();
    IFile packageJson = project.getFile(PACKAGE_JSON_FILE);
    if (packageJson.exists() && packageJson.getLocation() != null && packageJson.getLocation().toFile() != null) {
      try (FileReader fr = new FileReader(packageJson.getLocation().toFile())) {
        // A top-level value that is not a JSON object raises a ClassCastException here, which the
        // catch below absorbs.
        JsonObject packageConfig = (JsonObject) Json.parse(fr);
        JsonObject dependenciesObject = (JsonObject) packageConfig.get("dependencies");
        if (dependenciesObject != null) {
          List<String> names = dependenciesObject.names();
          if (names != null && !names.isEmpty()) {
            // asString throws on a non-string value. Entries put before that point stay in the
            // map, so a failure can leave a partial result.
            names.forEach(name -> dependencies.put(name, dependenciesObject.get(name).asString()));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return dependencies;
  }

  /**
   * This reads the "require-dev" object, not "require", so it returns only the development
   * requirements.
   */
  public static Map<String, String> getComposerJsonDependencies(IProject project) {
    Map<String, String> dependencies = new HashMap<String, String>();
    IFile composerJson = project.getFile(COMPOSER_JSON_FILE);
    if (composerJson.exists() && composerJson.getLocation() != null && composerJson.getLocation().toFile() != null) {
      try (FileReader fr = new FileReader(composerJson.getLocation().toFile())) {
        JsonObject composer = (JsonObject) Json.parse(fr);
        JsonObject dependenciesObject = (JsonObject) composer.get("require-dev");
        if (dependenciesObject != null) {
          List<String> names = dependenciesObject.names();
          if (names != null && !names.isEmpty()) {
        	  names.forEach(name -> dependencies.put(name, dependenciesObject.get(name).asString()));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return dependencies;
  }


}
