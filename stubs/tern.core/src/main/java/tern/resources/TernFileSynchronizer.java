// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: remembers which files the server has been sent, and the uploader that sends them.
package tern.resources;

import tern.ITernFileSynchronizer;

import java.util.HashSet;
import java.util.Set;

public class TernFileSynchronizer implements ITernFileSynchronizer {

	private final Set<String> indexedFiles = new HashSet<String>();
	private final ITernFileUploader uploader;

	public TernFileSynchronizer(ITernFileUploader uploader) {
		this.uploader = uploader;
	}

	public ITernFileUploader getTernFileUploader() {
		return uploader;
	}

	public synchronized void fileIndexed(String name) {
		indexedFiles.add(name);
	}

	public synchronized boolean isIndexed(String name) {
		return indexedFiles.contains(name);
	}

	public synchronized void cleanIndexedFiles() {
		indexedFiles.clear();
	}
}
