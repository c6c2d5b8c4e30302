package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectSourceHolderAdapter extends ProjectHolderAdapter {

	public ProjectSourceHolderAdapter(IProject project) {
		super(project);
	}
    
	/**
	 * Returns the resources of the project's source folders.
	 */
	public Object[] getChildren(Object element) {

	    // One slot per source root, and the element argument is not used. A root whose resource
	    // cannot be resolved is left out of the returned array.
	    IPackageFragmentRoot sourceRoots[] = JavaMetaUtils.getSourcePackageFragmentRoots(Util.getJavaProject(_project));
	    Object folders[] = new Object[sourceRoots.length];
	    int count = 0;
	    
	    for (int i = 0; i < sourceRoots.length; i++) {

	        try {
                Object resource = sourceRoots[i].getCorrespondingResource();
                if (resource != null) {
                    folders[count++] = resource;
                }
            } catch (JavaModelException e) {
                e.printStackTrace();
            }    
	    }	    

	    if (count < folders.length) {
	        Object resolved[] = new Object[count];
	        System.arraycopy(folders, 0, resolved, 0, count);
	        folders = resolved;
	    }

		return folders;
	}
}
