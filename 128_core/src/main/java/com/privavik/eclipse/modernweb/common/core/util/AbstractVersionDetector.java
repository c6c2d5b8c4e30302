/*
 * Finds a project's version of one npm package by reading the range declared in the project's
 * package.json and the version in node_modules/<packageId>/package.json, then letting a subclass
 * choose between them. Subclasses parse strings (computeVersion), order them (compareVersion) and
 * pick the result (chooseVersion). A missing, unreadable or malformed file yields null for that
 * source.
 */
package com.privavik.eclipse.modernweb.common.core.util;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

public abstract class AbstractVersionDetector<A> {

  private String packageId;

  public AbstractVersionDetector(String packageId) {
    this.packageId = packageId;
  }

  /**
   * Either argument to chooseVersion may be null; the installed version is passed first.
   */
  public final A detectVersion(IProject project) {
    A declaredVersion = null;
    IResource packageJson = project.findMember("package.json");
    if (packageJson instanceof IFile) {
      declaredVersion = getVersionFromDependencies(packageJson);
    }
    packageJson = project
        .findMember(new Path("node_modules/" + packageId + "/package.json"));
    A actualVersion = null;
    if (packageJson instanceof IFile) {
      actualVersion = getModuleVersion(packageJson);
    }

    return chooseVersion(actualVersion, declaredVersion);
  }

  protected abstract A chooseVersion(A installed, A declared);

  private A getModuleVersion(IResource packageJson) {
    try (Reader contents = new InputStreamReader(
        ((IFile) packageJson).getContents())) {
      JsonValue obj = Json.parse(contents);
      // asObject throws when the root is not a JSON object; the catch turns that into null.
      JsonValue value = obj.asObject().get("version");
      if (value != null && value.isString()) {
        return computeVersion(value.asString());
      }
    } catch (Exception ex) {
      return null;
    }
    return null;
  }

  /**
   * Checks dependencies, devDependencies and peerDependencies in that order and keeps the highest
   * parsed value; with "1.0" in dependencies and "2.0" in devDependencies, 2.0 wins if
   * compareVersion ranks it above 1.0.
   */
  private A getVersionFromDependencies(IResource packageJson) {
    try (Reader contents = new InputStreamReader(
        ((IFile) packageJson).getContents())) {
      JsonObject obj = Json.parse(contents).asObject();
      A result = null;
      for (String type : new String[] { "dependencies", "devDependencies",
          "peerDependencies" }) {
        JsonValue deps = obj.get(type);
        if (deps != null && deps.isObject()) {
          JsonValue value = deps.asObject().get(packageId);
          if (value != null && value.isString()) {
            A temp = computeVersion(value.asString());
            // On a tie the earlier section's value is kept, since only a strictly greater value
            // replaces it.
            if (result == null || compareVersion(temp, result) > 0) {
              result = temp;
            }
          }
        }
      }
      return result;
    } catch (Exception ex) {
      return null;
    }
  }

  protected abstract A computeVersion(String string);

  protected abstract int compareVersion(A installedVersion,
      A declaredVersion);

}
