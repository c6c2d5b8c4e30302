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
	    // cannot be resolved leaves a null in its slot, which is returned unchanged.
	    IPackageFragmentRoot sourceRoots[] = JavaMetaUtils.getSourcePackageFragmentRoots(Util.getJavaProject(_project));
	    Object folders[] = new Object[sourceRoots.length];
	    
	    for (int i = 0; i < sourceRoots.length; i++) {

	        try {
                folders[i] = sourceRoots[i].getCorrespondingResource();
            } catch (JavaModelException e) {
                e.printStackTrace();
            }    
	    }	    

		return folders;
	}
}
