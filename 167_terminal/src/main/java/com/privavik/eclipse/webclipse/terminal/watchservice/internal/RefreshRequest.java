/*
 * Holds one file-system event mapped to a workspace resource, with the file's modification time
 * read when the event was handled; the fields are set only in the constructor.
 */
package com.privavik.eclipse.webclipse.terminal.watchservice.internal;

import java.nio.file.WatchEvent;

import org.eclipse.core.resources.IResource;

/**
 * Simple bean-like class with information on resource refresh operation to be
 * performed.
 */

public class RefreshRequest {
	private WatchEvent.Kind kind;
	private IResource resource;
	/**
	 * Taken from File.lastModified, so it is 0 if the file is already gone.
	 */
	private long lastModified;

	public RefreshRequest(WatchEvent.Kind kind, IResource resource, long lastModified) {
		this.kind = kind;
		this.resource = resource;
		this.lastModified = lastModified;
	}

	public WatchEvent.Kind getKind() {
		return kind;
	}

	public IResource getResource() {
		return resource;
	}

	public long getLastModified() {
		return lastModified;
	}

}
