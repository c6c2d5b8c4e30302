/*
 * Decides whether a workspace resource belongs to a React, Python, PHP, Vue, Go, Angular,
 * TypeScript or plain web project, using file extensions and marker files or folders. Each isX
 * method that takes a MatchingType first tests the resource's own file name. FILE stops there;
 * CONTEXT goes on to project-level markers (node_modules folders, package.json dependencies,
 * composer.json, Go config files) and then scans the files around the resource. The Angular and
 * TypeScript checks hand the project to AngularProjectUtil and ProjectUtil. The class keeps no
 * state beyond the constant extension tables, so calls can come in any order.
 */
package com.privavik.eclipse.code.core.projects.util;

import com.privavik.eclipse.code.core.CodeCore;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectTypeDetector {

  /**
   * FILE limits a check to the resource's own name, and folders never match. CONTEXT also allows
   * project markers and a scan of neighbouring files.
   */
  public enum MatchingType {
    FILE,
    CONTEXT
  }

  private static String[] CSS = new String[] {".css"};
  private static String[] HTML =
      new String[] {
        ".html", ".htm", ".shtml", ".xhtml", ".mdoc", ".jsp", ".asp", ".aspx", ".jshtm", ".volt",
        ".ejs", ".rhtml"
      };
  private static String[] JAVASCRIPT =
      new String[] {".js", ".es6", ".mjs", ".pac"};
  private static String[] REACT =
      new String[] {".jsx", ".tsx"};
  private static String[] PYTHON =
      new String[] {".py", ".rpy", ".pyw", ".cpy", ".gyp", ".gypi", ".snakefile", ".smk", ".pyi", ".ipy"};
  private static String[] PHP =
      new String[] {".php", ".php4", ".php5", ".phtml", ".ctp"};
  private static String[] VUE =
      new String[] {".vue"};
  private static String[] GO =
      new String[] {".go"};
  private static String[] GO_CONFIG_FILES =
      new String[] {"go.mod", "go.sum", "Gopkg.toml", "Gopkg.lock"};
  
  /**
   * This must stay below CSS, HTML and JAVASCRIPT, because static fields are initialised in source
   * order and concatAll would otherwise get null arrays. The result holds 1 + 12 + 4 = 17
   * extensions.
   */
  private static String[] BASIC_WEB = concatAll(CSS, HTML, JAVASCRIPT);

  /**
   * Only the resource's project is inspected, and the three CLI checks are tried in order until
   * one returns true.
   */
  public static boolean isAngular(IResource resource) {
    IProject project = resource.getProject();
    if (isAngularCLI8(project)) {
      return true;
    }
    if (isAngularCLI7(project)) {
      return true;
    }
    if (isAngularCLI(project)) {
      return true;
    }
    return false;
  }

  /**
   * The checks run from cheapest to most costly: the file name, then the node_modules/react
   * folder, then the parsed package.json, then the directory scan.
   */
  public static boolean isReact(IResource resource, MatchingType matchingType) {
    if (fileWithExtension(resource, REACT)) {
      return true;
    }
    if (matchingType != MatchingType.CONTEXT) {
      return false;
    }
    IProject project = resource.getProject();
    if (project.getFolder("node_modules/react").exists()) {
      return true;
    }
    // Only the "dependencies" section of package.json counts, because that is the only section
    // ProjectUtil.getPackageJsonDependencies reads.
    if (hasDependency("react", project)) {
      return true;
    }
    return checkContentOnCondition(resource, r -> fileWithExtension(r, REACT));
  }

  public static boolean isPython(IResource resource, MatchingType matchingType) {
    if (fileWithExtension(resource, PYTHON)) {
      return true;
    }
    if (matchingType != MatchingType.CONTEXT) {
      return false;
    }
    return checkContentOnCondition(resource, r -> fileWithExtension(r, PYTHON));
  }

  public static boolean isPhp(IResource resource, MatchingType matchingType) {
    if (fileWithExtension(resource, PHP)) {
      return true;
    }
    if (matchingType != MatchingType.CONTEXT) {
      return false;
    }
    IProject project = resource.getProject();
    if (project.getFile("composer.json").exists()) {
      return true;
    }
    return checkContentOnCondition(resource, r -> fileWithExtension(r, PHP));
  }

  public static boolean isVue(IResource resource, MatchingType matchingType) {
    if (fileWithExtension(resource, VUE)) {
      return true;
    }
    if (matchingType != MatchingType.CONTEXT) {
      return false;
    }
    IProject project = resource.getProject();
    if (project.getFolder("node_modules/vue").exists()) {
      return true;
    }
    if (hasDependency("vue", project)) {
      return true;
    }
    return checkContentOnCondition(resource, r -> fileWithExtension(r, VUE));
  }

  public static boolean isGo(IResource resource, MatchingType matchingType) {
    if (fileWithExtension(resource, GO)) {
      return true;
    }
    if (matchingType != MatchingType.CONTEXT) {
      return false;
    }
    IProject project = resource.getProject();
    // Any one of the four Go marker files at the project root is enough.
    if (Arrays.stream(GO_CONFIG_FILES).anyMatch(f -> project.getFile(f).exists())) {
      return true;
    }
    return checkContentOnCondition(resource, r -> fileWithExtension(r, GO));
  }

  public static boolean isAngularCLI8(IProject project) {
    return AngularProjectUtil.isAngularCLIProject8(project);
  }

  public static boolean isAngularCLI7(IProject project) {
    return AngularProjectUtil.isAngularCLIProject7(project);
  }

  public static boolean isAngularCLI(IProject project) {
    return AngularProjectUtil.isAngularCLIProject(project);
  }

  public static boolean isTypeScript(IProject project) {
    return ProjectUtil.isTypescriptProject(project);
  }
  
  /**
   * There is no MatchingType here, so the neighbourhood is always scanned. For a file, that scan
   * covers its parent folder, which includes the file itself.
   */
  public static boolean isWeb(IResource resource) {
    return checkContentOnCondition(resource, r -> fileWithExtension(r, BASIC_WEB));
  }

  private static boolean checkContentOnCondition(
      IResource resource, Predicate<? super IResource> condition) {
    return checkContentOnCondition(resource, condition, true);
  }

  // Tests the members of the container and, if checkDirs is set, of its non-derived direct subfolders.
  private static boolean checkContentOnCondition(
      IResource resource, Predicate<? super IResource> condition, boolean checkDirs) {
    // A file is replaced by its parent, so the scan always starts from a folder, project or other
    // container.
    final IContainer container =
        (resource instanceof IContainer) ? (IContainer) resource : resource.getParent();

    try {
      if (checkDirs) {
        IResource match =
            Arrays.stream(container.members())
                .filter(m -> m instanceof IContainer && !m.isDerived())
                .filter(c -> checkContentOnCondition(c, condition, false))
                .findFirst()
                .orElse(null);
        // A match in a subfolder returns before the container's own members are tested.
        if (match != null) {
          return true;
        }
      }
      return Arrays.stream(container.members()).anyMatch(condition);
    } catch (CoreException e) {
      CodeCore.getDefault().log(e);
    }
    return false;
  }

  /**
   * With no package.json this returns false without reading anything. If the file cannot be
   * parsed, the map comes back empty, so the answer is also false.
   */
  private static boolean hasDependency(String name, IProject project) {
    if (ProjectUtil.hasPackageJson(project)) {
      Map<String, String> dependencies = ProjectUtil.getPackageJsonDependencies(project);
      return dependencies.containsKey(name);
    }
    return false;
  }

  /**
   * Lowercasing the name makes the test case-insensitive because every table entry is lowercase:
   * "App.JSX" becomes "app.jsx", which ends with ".jsx". Containers always fail the IFile test.
   */
  private static boolean fileWithExtension(IResource resource, String[] extensions) {
    if (resource instanceof IFile) {
      String name = resource.getName().toLowerCase();
      for (String next: extensions) {
        if (name.endsWith(next)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Arrays.copyOf sizes the result and keeps the runtime component type of first. The other arrays
   * are then copied in at a moving offset; for lengths 1, 12 and 4 they land at offsets 1 and 13.
   */
  public static <T> T[] concatAll(T[] first, T[]... rest) {
    int totalLength = first.length;
    for (T[] array : rest) {
      totalLength += array.length;
    }
    T[] result = Arrays.copyOf(first, totalLength);
    int offset = first.length;
    for (T[] array : rest) {
      System.arraycopy(array, 0, result, offset, array.length);
      offset += array.length;
    }
    return result;
  }

}
