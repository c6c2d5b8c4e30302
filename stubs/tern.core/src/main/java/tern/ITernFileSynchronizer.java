// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: keeps the server's copy of a project's files in step.
package tern;

public interface ITernFileSynchronizer {

	/** Forgets which files the server has, so that all are sent again. */
	void cleanIndexedFiles();
}
