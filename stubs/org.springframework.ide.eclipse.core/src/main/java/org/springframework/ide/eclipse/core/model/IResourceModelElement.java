// Stand-in for Spring IDE's resource model element: a model element that lives in a workspace resource.
package org.springframework.ide.eclipse.core.model;

import org.eclipse.core.resources.IResource;

public interface IResourceModelElement extends IModelElement {

	IResource getElementResource();
}
