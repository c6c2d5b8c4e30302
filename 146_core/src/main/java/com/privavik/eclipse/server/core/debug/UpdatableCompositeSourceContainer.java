package com.privavik.eclipse.server.core.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;

/**
 * A composite source container whose children are created again whenever
 * {@link #needsUpdate()} says that what they stand for has changed.
 */
public abstract class UpdatableCompositeSourceContainer extends CompositeSourceContainer {

	private ISourceContainer[] containers;

	/** Whether the children must be created again; asked before each use of them. */
	protected abstract boolean needsUpdate();

	@Override
	public synchronized ISourceContainer[] getSourceContainers() throws CoreException {
		if (needsUpdate() || containers == null) {
			if (containers != null) {
				for (ISourceContainer container : containers)
					container.dispose();
			}
			containers = createSourceContainers();
			for (ISourceContainer container : containers)
				container.init(getDirector());
		}
		return containers;
	}

	@Override
	public synchronized void dispose() {
		if (containers != null) {
			for (ISourceContainer container : containers)
				container.dispose();
		}
		containers = null;
		super.dispose();
	}
}
