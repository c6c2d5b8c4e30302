package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.model.ISession;

/**
 * The manager calls sessionEnding only on observers that returned true from sessionStarted for
 * that session.
 */
public interface ISessionObserving {

    /**
     * Called when each session is started.
     * 
     * @return True if the Contribution should be returned as a node in the
     *         session
     */
    public boolean sessionStarted(ISession session);

    /**
     * Called when each session ends.
     */
    public void sessionEnding(ISession session);

}
