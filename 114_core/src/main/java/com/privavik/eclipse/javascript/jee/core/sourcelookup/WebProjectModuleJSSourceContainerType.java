/*
 * Serves as the delegate for the web project module container type: createSourceContainer ignores
 * its memento and getMemento ignores its container, both returning null.
 */
package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate;

public class WebProjectModuleJSSourceContainerType implements
		ISourceContainerTypeDelegate {

	public WebProjectModuleJSSourceContainerType() {
	}

	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return null;
	}

	public String getMemento(ISourceContainer container) throws CoreException {
		return null;
	}

}
