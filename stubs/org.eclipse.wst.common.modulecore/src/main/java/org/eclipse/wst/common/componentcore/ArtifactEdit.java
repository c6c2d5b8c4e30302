// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;

/**
 * An edit session on a module's deployment descriptor model.
 */
public class ArtifactEdit {
	private final IProject project;
	private final boolean forWrite;
	private boolean disposed;

	protected ArtifactEdit(IProject project, boolean forWrite) {
		this.project = project;
		this.forWrite = forWrite;
	}

	public IProject getProject() {
		return project;
	}

	public boolean isReadOnly() {
		return !forWrite;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		disposed = true;
	}
}
