/*
 * Implements the debug platform's source container type delegate without persistence: neither
 * method reads its argument, and both return null.
 */
package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

/**
 * Does not provide any functionality in this implementation.
 */
public class EARProjectJSSourceContainerType implements ISourceContainerTypeDelegate {

	@Override
	public ISourceContainer createSourceContainer(String memento) throws CoreException {
		// Every memento yields null, so no container of this type is rebuilt from saved state.
		return null;
	}

	@Override
	public String getMemento(ISourceContainer container) throws CoreException {
		return null;
	}

}
