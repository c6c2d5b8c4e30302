// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: keeps the server's copy of a project's files in step.
package tern;

public interface ITernFileSynchronizer {

	/** Forgets which files the server has, so that all are sent again. */
	void cleanIndexedFiles();

	/** Makes sure the server has the project's scripts; a synchronizer without a project has none to send. */
	default void ensureSynchronized() {
	}

	/** Sends the file's current text to the server; a synchronizer without a project sends nothing. */
	default void synchronizeFile(ITernFile file) throws java.io.IOException {
	}

	/** The Tern project whose files this synchronizer sends; null for a synchronizer without a project. */
	default ITernProject getProject() {
		return null;
	}
}
