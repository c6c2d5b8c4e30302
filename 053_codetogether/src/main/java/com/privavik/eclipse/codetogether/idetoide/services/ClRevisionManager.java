/*
 * Tracks, for each document URI, the latest known revision id and a counter of this participant's
 * own edits, creating an entry on first access. update records a revision learned from elsewhere,
 * matches checks an expected prior revision against the stored one, and increment advances the
 * counter and stamps a new revision with this participant's id. The public methods synchronize on
 * the manager, so the per-URI state is read and written under one lock.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;

import java.util.HashMap;
import java.util.Map;

public class ClRevisionManager {
    private final class RevisionHandle {
        RevisionId current = new RevisionId(participantID, 0);
        int participantRevision = 0;
    }

    private final Map<String, RevisionHandle> revisions = new HashMap<>();
    private final String participantID;

    public ClRevisionManager(String participantID) {
        this.participantID = participantID;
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
        handle.participantRevision++;
        // The counter counts only local edits, so after two increments the id number is 2 even if
        // update stored other participants' revisions in between.
        handle.current = new RevisionId(participantID, handle.participantRevision);
        return handle.current;
    }

    /**
     * Not synchronized itself; every caller is a synchronized method that already holds the lock.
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
