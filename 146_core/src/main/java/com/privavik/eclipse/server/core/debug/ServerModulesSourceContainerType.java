package com.privavik.eclipse.server.core.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

/**
 * Source container type for server modules. Containers of this type are not
 * persisted through mementos.
 */
public class ServerModulesSourceContainerType implements
	ISourceContainerTypeDelegate {

	/**
	 * Always returns null: no container of this type is built from a memento.
	 */
	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return null;
	}

	/**
	 * Always returns null, so nothing is stored for the container.
	 */
	public String getMemento(ISourceContainer container) throws CoreException {
		return null;
	}

}
