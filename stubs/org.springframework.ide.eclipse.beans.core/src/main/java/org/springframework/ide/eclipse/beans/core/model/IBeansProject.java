// Stand-in for Spring IDE's beans project: the bean config files and config sets a project declares.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeansProject extends IResourceModelElement {

	/** The config at that project-relative path, or null. */
	IBeansConfig getConfig(String configName);

	/** The config set of that name, or null. */
	IBeansConfigSet getConfigSet(String configSetName);
}
