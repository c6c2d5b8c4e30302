/*
 * Background job that walks every existing, accessible workspace project and collects the paths of
 * resources whose names match a wildcard pattern into a sorted set. initialize must run before the
 * job is scheduled, because it creates the set and matcher that run reads, and getResultSet is
 * read after the job ends. The walk is depth-first: a matching project or folder is recorded and
 * its subtree skipped, while in folder-exclude mode only files are tested and every folder is
 * descended.
 */
package com.privavik.eclipse.meexplorer.navigator;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;

import java.io.File;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.text.StringMatcher;

public class FilenameFilterJob extends Job {

	/**
	 * Sorted, duplicate-free paths of matched resources; set to null when a workspace read fails,
	 * so callers must treat null as failure.
	 */
	private TreeSet<String> resultSet;
	
	private StringMatcher matcher;	
	private boolean isFolderExcludeFilter = false;

	public FilenameFilterJob(String name) {
		super(name);
	}

	public void initialize(String filterText, boolean caseSensitiveEnableState, boolean isFolderExcludeFilter) {
		resultSet = new TreeSet<String>();
        this.isFolderExcludeFilter = isFolderExcludeFilter;
        // Case is ignored only when case sensitivity is off, and wildcards stay active, so "*.xml"
        // matches "Pom.XML" only in the insensitive mode.
        matcher = new StringMatcher(filterText, !caseSensitiveEnableState, false);
    }	
	
	protected IStatus run(IProgressMonitor monitor) {

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		for(int i=0;i<projects.length;i++)
		{
			IProject project = projects[i]; 
			if(project.exists() && project.isAccessible()){

				boolean isValidResource = false;
				if(!isFolderExcludeFilter){
					isValidResource = validateResource(project);				
				}
				
				if(!isValidResource){
					try {
						IResource[] resources = project.members();
						populateRequiredChildrenSet(resources);
					} catch (CoreException e) {
						// Drops any partial result and still reports OK, so the failure shows only
						// through the null set and the log entry.
						resultSet = null;
						MEExplorerPlugin.getDefault().log("Failed while populating resultset for filename filtering", e, IStatus.ERROR);					
						return Status.OK_STATUS;
					}
				}					
			}
		}
		return Status.OK_STATUS;
	}

	protected void populateRequiredChildrenSet(IResource resources[]) throws CoreException {
		for (int i = 0; i < resources.length; i++) {
			if (resources[i] instanceof IFile) {
				IResource file = resources[i]; 
				validateResource(file);
			} else if (resources[i] instanceof IFolder) {
				IResource folder = resources[i];				
				boolean isValidResource = false;
				if(!isFolderExcludeFilter){
					isValidResource = validateResource(folder);
				}
				
				if(!isValidResource) {
					populateRequiredChildrenSet(((IFolder)resources[i]).members());		
				}
			}
		}
	}

	private boolean validateResource(IResource resource){
		boolean isValidFile = validateFileName(resource.getName());
		if(isValidFile){	
			// Each entry is the full workspace path in platform form plus a trailing separator,
			// e.g. "/proj/src/a.txt/" where the separator is '/'.
			String resourcePath = new StringBuilder(resource.getFullPath().toOSString()).append(File.separatorChar).toString();
			resultSet.add(resourcePath);			
		}
		return isValidFile;
	}	

	private boolean validateFileName(String fileNameWithExtension)  {
	    if(matcher != null){
	    	return matcher.match(fileNameWithExtension);		    	
	    }		
		return false;
	}	

	public TreeSet<String> getResultSet() {
		return resultSet;
	}
	
	public boolean isFolderExcludeFilter() {
		return isFolderExcludeFilter;
	}

}
