package com.privavik.eclipse.server.core.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

/**
 * Source container type for module projects. Containers of this type are not
 * persisted, so no container is restored from a memento and no memento is
 * written.
 */
public class ModuleProjectSourceContainerType implements
		ISourceContainerTypeDelegate {

	/**
	 * Always returns null: no container is rebuilt from the memento, whatever string it holds.
	 */
	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return null;
	}

	/**
	 * Always returns null, so nothing about the container is written out.
	 */
	public String getMemento(ISourceContainer container) throws CoreException {
		return null;
	}
}
