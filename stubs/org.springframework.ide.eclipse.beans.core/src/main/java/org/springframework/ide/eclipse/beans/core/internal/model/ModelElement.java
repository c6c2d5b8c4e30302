// Stand-in for Spring IDE's model element base: a named element in a resource.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.eclipse.core.resources.IResource;
import org.springframework.ide.eclipse.core.model.IResourceModelElement;

abstract class ModelElement implements IResourceModelElement {

	private final String name;
	private final IResource resource;

	ModelElement(String name, IResource resource) {
		this.name = name;
		this.resource = resource;
	}

	public String getElementName() {
		return name;
	}

	public IResource getElementResource() {
		return resource;
	}

	public String toString() {
		return name;
	}
}
