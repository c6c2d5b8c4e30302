/*
 * Represents a JSDT include-path entry that references a project. The referenced tern project is
 * found by the last segment of the entry path. When it is the owner project itself, its scripts
 * come from a folder scan of the whole project. Otherwise the referenced project's exported script
 * paths are collected, recursing through nested project references while a shared set of names
 * stops reference cycles.
 */
package com.privavik.eclipse.javascript.tern.scriptpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;

import tern.ITernProject;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.internal.core.scriptpath.FolderScriptPath;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;

public class JSDTProjectScriptPath extends JSDTScriptPath {

	private ITernProject project;

	public JSDTProjectScriptPath(ITernProject owner, IIncludePathEntry entry) throws CoreException {
		super(owner, entry);
		// The last path segment is taken as the project name, e.g. an entry path /web resolves the
		// workspace project web.
		IProject ip = ResourcesPlugin.getWorkspace().getRoot().getProject(entry.getPath().lastSegment());
		this.project = TernCorePlugin.getTernProject(ip);
	}
	
	public ScriptPathsType getType() {
		return ScriptPathsType.PROJECT;
	}
	
	@Override
	public boolean isInScope(IResource resource, IScopeContext context) {
		// Only a self-reference can put a resource in scope, and only a resource from that same
		// project.
		if (project.equals(getOwnerProject()) && resource.getProject().equals(project.getAdapter(IProject.class))) {
			return true;
		}
		return false;
	}	
	
	/**
	 * projectsProcessed holds owner names on the current recursion chain: a name is added before
	 * descending and removed afterwards, so a project can reappear on a different branch but not
	 * inside its own chain.
	 */
	private List<ITernScriptResource> internalGetScriptResources(Set<String> projectsProcessed) {
		List<ITernScriptResource> result = new ArrayList<ITernScriptResource>();
		
		if (project.equals(getOwnerProject())) {
			return new FolderScriptPath(project, (IProject) project.getAdapter(IProject.class), null, null, getExternalLabel()).getScriptResources();
		} else {
			// Seeing the owner's name again on the current chain means a reference cycle, so this
			// branch adds nothing.
			if (projectsProcessed.contains(ownerProject.getName())) {
				return Collections.emptyList();
			}
			projectsProcessed.add(ownerProject.getName());
			for (ITernScriptPath scriptPath : project.getScriptPaths()) {
				// Non-exported JSDT entries of the referenced project are not passed on; script
				// paths that are not JSDT paths are always included.
				if (scriptPath instanceof JSDTScriptPath && !((JSDTScriptPath) scriptPath).isExported()) {
					continue;
				}
				if (scriptPath instanceof JSDTProjectScriptPath) {
					// Nested project references recurse with the same set rather than through
					// getScriptResources, which would start a fresh set and lose cycle detection.
					result.addAll(((JSDTProjectScriptPath) scriptPath).internalGetScriptResources(projectsProcessed));
				} else {
					result.addAll(scriptPath.getScriptResources());
				}
			}
			projectsProcessed.remove(ownerProject.getName());			
		}
				
		return result;
	}
	
	@Override
	public Object getAdapter(Class adapterClass) {
		return project.getAdapter(adapterClass);
	}
	
	@Override
	public List<ITernScriptResource> getScriptResources() {
		// Each top-level call starts with an empty set of processed names.
		return internalGetScriptResources(new HashSet<String>());
	}
	
	@Override
	public String getLabel() {
		return project.getName();
	}


}
