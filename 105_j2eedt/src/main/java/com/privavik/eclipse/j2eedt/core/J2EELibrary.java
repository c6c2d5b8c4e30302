package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * A J2EE library: the classpath container (its name is the container path) that puts the J2EE
 * jars its version names (J2EECore's preference under the same key) on a project's build path.
 */
public class J2EELibrary {

	private final String containerName;

	public J2EELibrary(String containerName) {
		this.containerName = containerName;
	}

	public String getContainerName() {
		return containerName;
	}

	/** The classpath entry of the library's container. */
	public IClasspathEntry getClasspathEntry() {
		return JavaCore.newContainerEntry(new Path(containerName));
	}
}
