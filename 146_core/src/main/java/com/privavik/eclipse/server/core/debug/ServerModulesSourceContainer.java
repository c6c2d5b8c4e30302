/*
 * Gathers source containers for the Java projects behind the modules deployed to one server.
 * needsUpdate takes a snapshot of the server's deployments and reports a change only when the set
 * of module ids differs from the last snapshot. createSourceContainers then walks that stored
 * deployment tree, collects each existing Java project, adds every project they require
 * transitively, and wraps each one in a ModuleProjectSourceContainer. Both methods share the
 * deployments field, so createSourceContainers relies on needsUpdate having run first.
 */
package com.privavik.eclipse.server.core.debug;

import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IServer;

public class ServerModulesSourceContainer extends
    UpdatableCompositeSourceContainer {
  public static final String TYPE_ID = "com.privavik.eclipse.server.core.containerType.serverModules";

  private IServer server;
  /**
   * Holds the module ids seen at the last needsUpdate. It is null until the first call, so that
   * call always reports an update.
   */
  private Set<String> cachedModules;
  private IRootDeployment[] deployments;


  public ServerModulesSourceContainer(IServer server) {
    this.server = server;
  }

  /**
   * Returns null when no director is attached; createSourceContainers then returns an empty array.
   */
  protected ILaunchConfiguration getLaunchConfiguration() {
    ISourceLookupDirector director = getDirector();
    if (director != null) {
      return director.getLaunchConfiguration();
    }
    return null;
  }

  public String getName() {
    return "Modules deployed to " + server.getName();
  }

  public ISourceContainerType getType() {
    return getSourceContainerType(TYPE_ID);
  }

  @Override
  protected boolean needsUpdate() {
    Set<String> modules = new HashSet<String>();
    // The deployments are refreshed on every call, even when the result is false, so later
    // container creation uses the latest tree.
    deployments = server.getDeployments();
    for (IRootDeployment rd : deployments) {
      visitModules(rd, modules);
    }
    // Example: ids {a, b} followed by {b, a} give false; {a} next gives true and becomes the
    // cache.
    if (cachedModules != null && modules.equals(cachedModules)) {
      return false;
    }
    cachedModules = modules;
    return true;
  }

  private void visitModules(IModuleDeployment deployment, Set<String> modules) {
    // Every module in the tree, parent or nested child, adds its id, so a change at any depth
    // counts.
    modules.add(deployment.getModule().getId());
    for (IModuleDeployment md : deployment.getChildDeployments()) {
      visitModules(md, modules);
    }
  }

  @Override
  protected ISourceContainer[] createSourceContainers() throws CoreException {
    ILaunchConfiguration launchConfig = getLaunchConfiguration();
    if (launchConfig == null) {
      return new ISourceContainer[0];
    }
    
    List<IJavaProject> javaProjectList = new ArrayList<IJavaProject>();
    List<ISourceContainer> sourceContainers = new ArrayList<ISourceContainer>();
    processModules(deployments, javaProjectList);
    
    List<IJavaProject> allJavaProjects = new ArrayList<IJavaProject>();
    for (IJavaProject jp : javaProjectList) {
      try {
        // A model failure for one project is logged and the others continue; any projects added
        // before the failure stay in the list.
        collectRequiredProjects (jp, allJavaProjects);
      } catch (JavaModelException e) {
        ServerCorePlugin.getDefault ().log (e.getStatus ());
      }
    }
    
    for (int i= 0; i < allJavaProjects.size(); i++) {
        sourceContainers.add(new ModuleProjectSourceContainer(allJavaProjects.get(i)));
	}
    
    return sourceContainers.toArray(new ISourceContainer[sourceContainers.size()]);
  }

  /**
   * Recursively collects all required projects.
   * 
   */
  protected void collectRequiredProjects (IJavaProject proj, List<IJavaProject> res) throws JavaModelException {
    // The membership check stops cycles between projects and keeps each project only once, in
    // depth-first order.
    if (res.contains (proj)) {
      return;
    }
    res.add (proj);
    IJavaModel model= proj.getJavaModel();
		
	IClasspathEntry[] entries= proj.getRawClasspath();
	for (int i= 0; i < entries.length; i++) {
	  IClasspathEntry curr= entries[i];
	  if (curr.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
	    // The first path segment of a project entry is taken as the referenced project's name;
	    // projects that do not exist are skipped.
	    IJavaProject ref= model.getJavaProject(curr.getPath().segment(0));
		if (ref.exists()) {
			collectRequiredProjects(ref, res);
	      }
	    }
	  }
	}

  private void processModules(IModuleDeployment[] deployments, List<IJavaProject> javaProjectList) {
    for (IModuleDeployment deployment : deployments) {
      List<? extends IModuleDeployment> childModules = deployment.getChildDeployments();
      // Children are handled before their parent, so projects of nested modules come first in the
      // list.
      if (childModules != null && childModules.size() > 0) {
        IModuleDeployment[] cm = childModules.toArray(new IModuleDeployment[childModules.size()]);
        processModules(cm, javaProjectList);
      }
      
      IProject project = deployment.getProject();
      if (project != null) {
        try {
          // Any exception while creating or checking the Java project skips only this module's
          // project.
          IJavaProject javaProject = JavaCore.create(project);
          if (javaProject.exists()) {
            if (!javaProjectList.contains(javaProject)) {
              javaProjectList.add(javaProject);
            }
          }
        } catch (Exception e) {
          // skip this project
        }
      }
    }
  }
}
