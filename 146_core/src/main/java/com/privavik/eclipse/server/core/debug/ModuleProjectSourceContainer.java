package com.privavik.eclipse.server.core.debug;

import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaProjectSourceContainer;

/** The source of the Java project of one module deployed to a server. */
public class ModuleProjectSourceContainer extends JavaProjectSourceContainer {

	public static final String TYPE_ID = "com.privavik.eclipse.server.core.containerType.moduleProject"; //$NON-NLS-1$

	public ModuleProjectSourceContainer(IJavaProject project) {
		super(project);
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}
}
