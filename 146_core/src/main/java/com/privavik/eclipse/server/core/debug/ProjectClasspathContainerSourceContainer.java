/*
 * Supplies source lookup for a classpath container as bound in one given Java project. The
 * container path is resolved against that project both when the child source containers are built
 * and when the container itself is requested.
 */
package com.privavik.eclipse.server.core.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.sourcelookup.containers.ClasspathContainerSourceContainer;

public class ProjectClasspathContainerSourceContainer extends
		ClasspathContainerSourceContainer {

	private IJavaProject project;

	public ProjectClasspathContainerSourceContainer(IJavaProject project,
			IPath containerPath) {
		super(containerPath);
		this.project = project;
	}

	@Override
	protected ISourceContainer[] createSourceContainers() throws CoreException {
		// The entry is tied to the project, so the container resolves to the entries that this
		// project sees.
		IRuntimeClasspathEntry containerEntry = JavaRuntime
				.newRuntimeContainerClasspathEntry(getPath(),
						IRuntimeClasspathEntry.STANDARD_CLASSES, project);

		// The director's launch configuration expands the single container entry into the entries
		// whose sources are searched.
		IRuntimeClasspathEntry[] sourceLookupPath = JavaRuntime
				.resolveSourceLookupPath(
						new IRuntimeClasspathEntry[] { containerEntry },
						getDirector().getLaunchConfiguration());
		return JavaRuntime.getSourceContainers(sourceLookupPath);
	}

	@Override
	public IClasspathContainer getClasspathContainer() throws CoreException {
		return JavaCore.getClasspathContainer(getPath(), project);
	}
}
