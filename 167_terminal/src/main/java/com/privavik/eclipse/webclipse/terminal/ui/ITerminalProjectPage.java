package com.privavik.eclipse.webclipse.terminal.ui;

import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;
import com.privavik.eclipse.webclipse.terminal.session.IInteractiveSession;
import com.privavik.eclipse.webclipse.terminal.session.ITerminalSession;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * Terminal+ project page that contains all open terminals for a given project.
 * This is not a realtime set of sessions. The method
 * {@link #removeDisconnectedSessions()} should be used to update internal list
 * of sessions before it is accessed.
 */
public interface ITerminalProjectPage {
	/**
	 * Returns project associated with this page.
	 * 
	 * @return project not null
	 */
	IProject getProject();

	/**
	 * Sets active session in this page. If session is not in this page the
	 * action is ignored.
	 * 
	 * @param activeSession
	 *            new active session, can be null
	 */
	void setActiveSession(ITerminalSession activeSession);

	/**
	 * Returns active session. The session may be null if user has not selected
	 * any session or all sessions were already trashed.
	 * 
	 * @return active session or null
	 */
	ITerminalSession getActiveSession();

	/**
	 * Returns the list of all sessions in the page.
	 * 
	 * @return set of sessions, never null.
	 */
	ITerminalSession[] getSessions();

	/**
	 * Finds the first unused interactive session on this project page.
	 * JavaScript terminals should use this call to locate the session it should
	 * claim for a terminal client.
	 * 
	 * @param requestedDirectory
	 *            directory that terminal session should start in
	 * @return an unattached interactive terminal or null if none could be
	 *         located.
	 */
	IInteractiveSession findFreeInteractiveSession(File requestedDirectory);

	/**
	 * Finds the unused dedicated session of given id on this project page. This
	 * call is used by JavaScript terminals asking for a designated session.
	 * 
	 * @param sessionId
	 *            non null id of the dedicated session to locate
	 * 
	 * @return an unattached session with given id or null if none could be
	 *         located.
	 */
	IDedicatedSession findFreeDedicatedSession(String sessionId);

	/**
	 * Removes all sessions that represent disconnected sessions
	 * {@link ITerminalSession} and should be refreshed.
	 */
	void removeDisconnectedSessions();

	/**
	 * Is this page currently active (currently selected tab for project)?
	 * 
	 * @return true if this is currently selected project for user
	 */
	boolean isActive();

	/**
	 * Causes this project page to be active - open. Similar to the user
	 * clicking on the tab.
	 */
	void setActive();

	/**
	 * Causes the view with this project's sessions to be brought to front.
	 */
	void bringToFront();

}
