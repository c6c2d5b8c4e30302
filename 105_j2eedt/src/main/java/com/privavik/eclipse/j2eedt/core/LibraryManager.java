package com.privavik.eclipse.j2eedt.core;

/**
 * Names the preference keys of J2EE library containers. J2EECore sets a container's default jar
 * list under makeClasspathKey(name) and reads it back under the container name itself, so the
 * key is the container name.
 */
public class LibraryManager {

	private static final LibraryManager instance = new LibraryManager();

	public static LibraryManager getDefault() {
		return instance;
	}

	public String makeClasspathKey(String containerName) {
		return containerName;
	}

	/** The library a new web project gets: J2EE 1.4. */
	public J2EELibrary getDefaultLibrary() {
		return new J2EELibrary(J2EECore.J2EE14_CONTAINER_NAME);
	}
}
