package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;

/**
 * <p>Classpath container initializer implementation that places a {@link MEClasspathContainer} 
 * into the JavaCore.
 * 
 * <p>See {@link MEClasspathContainer} and {@link MEClasspathContainerManager} for information
 * on MyEclipse classpath containers.
 *  
 */
public class MEClasspathContainerInitializer extends
		ClasspathContainerInitializer {
	
	private IPath containerPath;
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jdt.core.ClasspathContainerInitializer#initialize(org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	public void initialize(IPath theContainerPath, IJavaProject theProject) 
		throws CoreException {
		// Builds the container from the path's string form and registers it for this project only.
		// The null monitor means no progress is reported.
		MEClasspathContainer container = MEClasspathContainerManager.newMEClasspathContainer(theContainerPath.toString());

		// create and save it to JavaCore
		JavaCore.setClasspathContainer(theContainerPath, new IJavaProject[] {theProject}, 
					new IClasspathContainer[] { container }, 
					null);
		if (container != null && container.hasMECPEntries()) {
			MECPContainerItem[] meCPItems = container.getMECPContainerItems();
			container.getClasspathEntries();
			for (int i = 0; i < meCPItems.length; i++) {
				MECPContainerItem item = meCPItems[i];
			}
		}
	}
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jdt.core.ClasspathContainerInitializer#canUpdateClasspathContainer(org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	public boolean canUpdateClasspathContainer(IPath theContainerPath, IJavaProject theProject) {
		// An update is allowed only when JDT already holds a container for this project and path.
		if ( JavaModelManager.getJavaModelManager().containerGet(theProject, theContainerPath) != null) {
			return true;
		}
		return false;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jdt.core.ClasspathContainerInitializer#requestClasspathContainerUpdate(org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject,
	 *  org.eclipse.jdt.core.IClasspathContainer)
	 * 
	 * Update the JavaCore entry
	 */
	public void requestClasspathContainerUpdate(IPath theContainerPath, 
				IJavaProject theProject, 
				IClasspathContainer theContainerSuggestion)
		throws CoreException {
		// Only the suggested container's entries are passed on. Its description and kind, and the
		// project, are not used.
		MEClasspathContainerManager.updateMEClasspathContainer(theContainerPath, 
				theContainerSuggestion.getClasspathEntries());
	}
	
}
