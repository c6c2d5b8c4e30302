/*
 * Keeps process-wide static caches keyed by project: whether a project qualifies as Struts 2, its
 * lazily created model, parsed configuration files reached by URL, and the set of projects that
 * cached models depend on. build forwards a resource delta to a project's model only when the
 * project qualifies itself or is a dependency of some cached model. getStruts2Project creates a
 * model on first request and schedules its background build, while resetProjectData drops both
 * cached answers so the next lookup starts over. updateDepProjectSet rebuilds the dependency set
 * from every cached model and is run from a model's class path build.
 */
package com.privavik.eclipse.struts2.model;

import com.privavik.eclipse.ast.deploy.core.IDeploymentParticipant;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class Struts2ModelBuilder implements IDeploymentParticipant {

	/**
	 * Memoizes the nature-and-version check per project; a cached FALSE stays until
	 * resetProjectData removes it.
	 */
	private static final Map<IProject, Boolean> struts2Map = new HashMap<IProject, Boolean>(25);
	private static final Map<IProject,Struts2Project> struts2ProjectMap = new HashMap<IProject,Struts2Project>();
	/**
	 * Shared by all models, so a configuration file registered by one project's model can be
	 * looked up by another's.
	 */
	private static final Map<URL,Struts2XMLFile> urlStruts2XMLMap = new HashMap<URL,Struts2XMLFile>();
	/**
	 * Union of the dependency projects of every cached model, rebuilt from scratch by
	 * updateDepProjectSet.
	 */
	private static final Set<IProject> depProjectSet = new HashSet<IProject>(); //shared across all project instances

	public void build(IProject project, IResourceDelta delta, IProgressMonitor theMonitor) throws CoreException {
		// A null delta carries no change information, so nothing is forwarded.
		if ((delta!=null) && shouldBuild(project)){
			Struts2Project sProject = getStruts2Project(project);
			sProject.handleDelta(delta);
		}
	}

	/**
	 * Clears both cached answers so the next lookup rechecks the nature and builds a fresh model,
	 * cancels that model's background build and closes its class loader.
	 */
	public static synchronized void resetProjectData(IProject project){
		struts2Map.remove(project);
		Struts2Project rProject = struts2ProjectMap.remove(project);
		if (rProject != null){
			Struts2Project.StrutsModelJob job = rProject.getSynchJob();
			// Cancelling stops a running build from filling a model that is no longer cached.
			if (job != null){
				job.cancel();
			}
			if (rProject.getProjectLoader() != null){
				try {
					// Closing releases the jars the loader opened; a failure to close is ignored.
					rProject.getProjectLoader().close();
				} catch (IOException e) {}
			}
		}
	}

	public static synchronized Struts2Project getStruts2Project(IProject project){
		Struts2Project sProject = struts2ProjectMap.get(project);
		if (sProject == null){
			sProject = new Struts2Project(project);
			struts2ProjectMap.put(project, sProject);
			// The job is bound to this model; scheduling returns at once, so callers may get a
			// model whose isBuilt is still false.
			Struts2Project.StrutsModelJob job = sProject.new StrutsModelJob();
			job.schedule();
		}
		return sProject;
	}

	public static boolean isStruts2Project(IProject project){
		Boolean isStruts2 = struts2Map.get(project);
		// For example, a project with the nature and a version value of 3 is cached as FALSE and
		// is not checked again.
		if (isStruts2 == null){
			isStruts2 = Boolean.FALSE;
			boolean struts2Nature = false;
			try {
				struts2Nature = project.hasNature("com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"); //$NON-NLS-1$
			} catch (CoreException e) {}
			if (struts2Nature){
				StrutsProject sProject = new StrutsProject(project);
				if (sProject.getStrutsVersion()>=4){
					isStruts2 = Boolean.TRUE;
				}
			}
			struts2Map.put(project, isStruts2);
		}
		return isStruts2;
	}

	public boolean shouldBuild(IProject project){
		if (isStruts2Project(project)){
			return true;
		}
		synchronized (Struts2ModelBuilder.class){
			// A dependency project gets its own model here, and its files then show up in the
			// dependent project's queries.
			return depProjectSet.contains(project);
		}
	}

	public static Struts2XMLFile getStruts2XMLFile(URL url){
		return urlStruts2XMLMap.get(url);
	}

	public static void addStruts2XMLFile(URL url, Struts2XMLFile file){
		urlStruts2XMLMap.put(url, file);
	}

	public static synchronized void updateDepProjectSet(){
		// Clearing first makes projects no longer referenced by any model drop out.
		depProjectSet.clear();
		for (Struts2Project sProject: struts2ProjectMap.values()){
			depProjectSet.addAll(sProject.getDepProjects());
		}
	}

}
