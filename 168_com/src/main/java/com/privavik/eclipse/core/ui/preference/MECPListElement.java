/*
 * Subclasses the JDT classpath list element without changing its behavior. Both constructors pass
 * their project, entry kind, path and resource straight to CPListElement, and the second also
 * passes a parent object.
 */
package com.privavik.eclipse.core.ui.preference;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElement;

/**
 * Base class for elements presenting classpath entries.
 */

public class MECPListElement extends CPListElement{

	public MECPListElement(IJavaProject theProject, int theEntryKind, IPath thePath, IResource theRes) {
		super(theProject, theEntryKind, thePath, theRes);		
	}

	public MECPListElement(Object theParent, IJavaProject theProject, int newEntryKind, IPath path, IResource res) {
		super(theParent, theProject, newEntryKind, path, res);		
	}
}
