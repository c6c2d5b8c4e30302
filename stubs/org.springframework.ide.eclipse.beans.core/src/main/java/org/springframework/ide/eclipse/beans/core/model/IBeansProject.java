// Stand-in for Spring IDE's beans project: the bean config files and config sets a project declares.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeansProject extends IResourceModelElement {

	/** The config at that project-relative path, or null. */
	IBeansConfig getConfig(String configName);

	/** The config set of that name, or null. */
	IBeansConfigSet getConfigSet(String configSetName);

	/** The workspace project. */
	default org.eclipse.core.resources.IProject getProject() {
		return (org.eclipse.core.resources.IProject) getElementResource();
	}

	/** The configs the project lists, in .springBeans order. */
	java.util.Set<IBeansConfig> getConfigs();

	/** The config sets the project lists, in .springBeans order. */
	java.util.Set<IBeansConfigSet> getConfigSets();
}
