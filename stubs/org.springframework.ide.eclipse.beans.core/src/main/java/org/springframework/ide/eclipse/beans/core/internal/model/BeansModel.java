// Stand-in for Spring IDE's beans model: a beans project is read afresh from the project's
// .springBeans description each time it is asked for (no caching, no change listeners).
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

public class BeansModel implements IBeansModel {

	public IBeansProject getProject(IProject project) {
		if (project == null || !project.isAccessible() || !project.getFile(BeansProject.DESCRIPTION_FILE).exists()) {
			return null;
		}
		return new BeansProject(project);
	}
}
