/*
 * Both delegate methods return null, so this type neither restores a container from a memento nor
 * produces a memento for one.
 */
package com.privavik.eclipse.javascript.debug.core.webgeneric.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

public class GenericWebAppSourceContainerType implements
		ISourceContainerTypeDelegate {

	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return null;
	}

	public String getMemento(ISourceContainer sourceContainer)
			throws CoreException {
		return null;
	}

}
