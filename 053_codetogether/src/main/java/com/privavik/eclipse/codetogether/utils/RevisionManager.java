/*
 * Tracks the current revision id for each document URI through one shared instance, whose
 * synchronized methods guard a single map. An unknown URI gets a handle at host revision 0 on
 * first access.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;

import java.util.HashMap;
import java.util.Map;

public class RevisionManager {
	public static final RevisionManager INSTANCE = new RevisionManager();

	private static final class RevisionHandle {
		RevisionId current = new RevisionId("host", 0);
		int hostRevision = 0;
	}

	private final Map<String, RevisionHandle> revisions = new HashMap<>();

	private RevisionManager() {
	}

	public synchronized boolean matches(String uri, RevisionId before) {
		return handle(uri).current.equals(before);
	}

	public synchronized void update(String uri, RevisionId after) {
		handle(uri).current = after;
	}

	public synchronized RevisionId current(String uri) {
		return handle(uri).current;
	}

	public synchronized RevisionId increment(String uri) {
		RevisionHandle handle = handle(uri);
		// The host counter ignores update, so after host 2 and an update, the next increment gives
		// host 3.
		++handle.hostRevision;
		handle.current = new RevisionId("host", handle.hostRevision);
		return handle.current;
	}

	/**
	 * Called only from synchronized methods, so the plain HashMap is never accessed concurrently.
	 */
	private RevisionHandle handle(String uri) {
		RevisionHandle handle = revisions.get(uri);
		if (handle == null) {
			handle = new RevisionHandle();
			revisions.put(uri, handle);
		}
		return handle;
	}
}
