// Stand-in for Spring IDE's config base class: a beans config file of a beans project.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.eclipse.core.resources.IFile;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelElement;

public abstract class AbstractBeansConfig extends ModelElement implements IBeansConfig {

	private final IBeansProject project;

	protected AbstractBeansConfig(IBeansProject project, IFile file) {
		super(file.getProjectRelativePath().toString(), file);
		this.project = project;
	}

	/** The config's XML file. */
	public IFile getConfigFile() {
		return (IFile) getElementResource();
	}

	public IModelElement getElementParent() {
		return project;
	}
}
