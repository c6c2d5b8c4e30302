// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): the resource about to be validated, the build kind and the delta that caused it.
package org.eclipse.wst.validation;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

public class ValidationEvent {
	private final IResource resource;
	private final int kind;
	private final IResourceDelta delta;

	public ValidationEvent(IResource resource, int kind, IResourceDelta delta) {
		this.resource = resource;
		this.kind = kind;
		this.delta = delta;
	}

	public IResource getResource() {
		return resource;
	}

	public int getKind() {
		return kind;
	}

	public IResourceDelta getDelta() {
		return delta;
	}
}
