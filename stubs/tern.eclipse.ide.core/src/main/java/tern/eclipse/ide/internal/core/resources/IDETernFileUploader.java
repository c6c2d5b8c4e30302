// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the uploader of a project's files; the server stand-in takes no uploads, so it only hears that the server goes.
package tern.eclipse.ide.internal.core.resources;

import tern.resources.ITernFileUploader;
import tern.resources.TernProject;

public class IDETernFileUploader implements ITernFileUploader {

	private final TernProject project;
	private volatile boolean serverDisposed;

	public IDETernFileUploader(TernProject project) {
		this.project = project;
	}

	private final java.util.Set<String> pending = new java.util.HashSet<String>();

	/** Keeps the file's name until it is sent or cancelled. */
	public synchronized void request(String fileName) {
		pending.add(fileName);
	}

	/** Cancels the file's pending upload; whether one was pending. */
	public synchronized boolean cancel(String fileName) {
		return pending.remove(fileName);
	}

	public TernProject getProject() {
		return project;
	}

	public void serverToBeDisposed() {
		serverDisposed = true;
	}

	public boolean isServerDisposed() {
		return serverDisposed;
	}
}
