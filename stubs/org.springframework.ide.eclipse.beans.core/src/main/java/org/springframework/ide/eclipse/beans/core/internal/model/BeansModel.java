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

	/** Makes the project a beans project: an empty .springBeans description, unless it has one. */
	public void createProject(IProject project, boolean notify) throws org.eclipse.core.runtime.CoreException {
		if (!project.getFile(BeansProject.DESCRIPTION_FILE).exists()) {
			BeansProject.writeDescription(project, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beansProjectDescription>\n\t<configs>\n\t</configs>\n\t<configSets>\n\t</configSets>\n</beansProjectDescription>\n");
		}
	}

	/** Registers the file as a config of the beans project. */
	public void addConfigFile(BeansProject project, org.eclipse.core.resources.IFile file) {
		project.addConfig(file);
	}
}
