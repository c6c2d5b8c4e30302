/*
 * Tracks the workspace's .codetogether.ignore files and decides whether a resource is left out of
 * sharing. A single instance is created when the class loads. Its constructor registers a client
 * listener that drops stale ignore files and rescans on each connect, loads exclusion contributors
 * from the excludeProject extension point, and does a first scan. isIgnored applies fixed rules,
 * the custom project-type mapper and project exclusion before it consults the ignore files.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IFileSearchService;
import com.privavik.eclipse.codetogether.apis.Services;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class IgnoreController {

  public static String IGNORE_FILE_NAME = ".codetogether.ignore";

  private static IgnoreController instance = new IgnoreController();

  private Set<IgnoreItem> items = new HashSet<>();

  /**
   * Weak keys let project objects be collected; while a project stays referenced, its cached
   * answer is reused instead of asking the contributors again.
   */
  private Map<IProject, Boolean> excludedProjects = new WeakHashMap<>();

  private Set<IExcludeProject> excludeContributors = new HashSet<>();

  private IgnoreController() {
    IDEClientService.getInstance().addClientListener(new IIDEClientListener() {

      @Override
      public void stateChanged(boolean connected) {
        if (connected) {
          cleanIgnoreFiles();
          findIgnoreFiles();
        }
      }
    });

    IConfigurationElement[] extensions = Platform.getExtensionRegistry().getConfigurationElementsFor(
        "com.privavik.eclipse.codetogether.ui.excludeProject");
    for (IConfigurationElement next : extensions) {
      try {
        excludeContributors.add((IExcludeProject) next.createExecutableExtension("class"));
      } catch (CoreException e) {
        CodeTogetherCore.log(e);
      }
    }

    findIgnoreFiles();
  }

  /**
   * Find all ignore files in the workspace and store their entries for
   * future reference.
   */
  public void findIgnoreFiles() {
    // A new search service is created from its registered implementation class on each call; any
    // failure, even an Error, is only logged, so a failed scan does not stop the constructor.
    try {
      IFileSearchService searchService = (IFileSearchService) Services.search
          .getImplClass()
          .newInstance();
      // The trailing wildcard also matches names such as ".codetogether.ignore.bak", which the
      // exact-name check below skips; known items are kept, so a rescan only adds new files.
      List<IResource> files = searchService.findFiles("**/.codetogether.ignore*", null);
      for (IResource next : files) {
        if (next instanceof IFile && next.getName().equals(IGNORE_FILE_NAME) && next.exists()) {
          IgnoreItem nextIgnore = new IgnoreItem((IFile) next);
          if (!items.contains(nextIgnore)) {
            items.add(nextIgnore);
          }
        }
      }

    } catch (Throwable t) {
      CodeTogetherCore.log(t);
    }
  }

  /**
   * Drops ignore files that no longer exist and updates the remaining ones.
   */
  public void cleanIgnoreFiles() {
    Set<IgnoreItem> toRemove = new HashSet<>();
    for (IgnoreItem next : items) {
      if (!next.exists()) {
        toRemove.add(next);
      } else {
        next.update();
      }
    }
    items.removeAll(toRemove);
  }

  /**
   * Determines if the resource is ignored based on ignore settings.
   * 
   * @param resource the resource to check
   * @return true if the resource is ignored
   */
  public boolean isIgnored(IResource resource) {
    // Null and the .project descriptor count as ignored before any other rule is consulted.
    if (resource == null || resource.getName().equals(".project")) {
      return true;
    }

    if (CustomProjectTypeMapper.isIgnored(resource)) {
      return true;
    }

    if (resource instanceof IProject) {
      IProject project = (IProject) resource;
      if (isExcluded(project)) {
        return true;
      }
    }

    IProject resourceProject = resource.getProject();
    if (resourceProject != null && isExcluded(resourceProject)) {
      return true;
    }

    if (items.isEmpty()) {
      return false;
    }

    // Every item is asked, because map and reduce do not stop at the first true; the result is
    // true when any ignore file matches.
    return items.stream().map(next -> {
      return next.isIgnored(resource);
    }).reduce(false, (a, b) -> {
      return a || b;
    });
  }

  /**
   * Asks the contributors in set order and stops at the first one that excludes; the answer, true
   * or false, is cached per project.
   */
  public boolean isExcluded(IProject project) {
    Boolean cacheValue = excludedProjects.get(project);
    if (cacheValue != null)
      return cacheValue;

    for (IExcludeProject next : excludeContributors) {
      if (next.isExcluded(project)) {
        excludedProjects.put(project, true);
        return true;
      }
    }

    excludedProjects.put(project, false);
    return false;
  }

  public static IgnoreController getInstance() {
    return instance;
  }
}
