// Stand-in for Spring IDE's beans model: the beans projects of the workspace.
package org.springframework.ide.eclipse.beans.core.model;

import org.eclipse.core.resources.IProject;

public interface IBeansModel {

	/** The beans project of a project that holds a .springBeans description, else null. */
	IBeansProject getProject(IProject project);
}
