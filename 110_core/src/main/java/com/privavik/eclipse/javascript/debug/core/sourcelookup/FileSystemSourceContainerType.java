/*
 * Container type delegate that neither restores a source container from a memento nor produces a
 * memento; both methods return null.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

public class FileSystemSourceContainerType implements
		ISourceContainerTypeDelegate {

	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return null;
	}

	public String getMemento(ISourceContainer container) throws CoreException {
		return null;
	}

}
