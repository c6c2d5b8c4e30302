// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: what the IDE plug-in provides to the resources manager: the Tern project of one of its project objects and the
// synchronizer of a project's files.
package tern;

import java.io.IOException;

public interface ITernResourcesManagerDelegate {

	/** The Tern project of the object, or null when it is none; force makes one even without the Tern nature. */
	ITernProject getTernProject(Object obj, boolean force) throws IOException;

	ITernFileSynchronizer createTernFileSynchronizer(ITernProject project);

	/** The Tern file of one of the IDE's file objects, or null for others. */
	default ITernFile getTernFile(Object fileObject) {
		return null;
	}

	/** The extension of one of the IDE's file objects, or null for others. */
	default String getFileExtension(Object fileObject) {
		return null;
	}
}
