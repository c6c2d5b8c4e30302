package com.privavik.eclipse.code.ui.terminal.plus.ui;

import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalListener;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.TerminalSession;

import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * A project's page of the Terminal+ view: a tab per terminal session of the project.
 */
public interface ITerminalProjectPage {

	IProject getProject();

	/**
	 * Adds the session's tab and terminal control to the page.
	 */
	Control createSessionUI(TerminalSession session, boolean giveTerminalFocus);

	/**
	 * The session of the terminal on this page, or null.
	 */
	ITerminalSession getSession(String terminalId);

	ITerminalSession[] getSessions();

	ITerminalSession getActiveSession();

	void setActiveSession(ITerminalSession session);

	/**
	 * The tab of the session, or null.
	 */
	CTabItem findTabItem(ITerminalSession session);

	/**
	 * Closes the session's tab.
	 */
	void close(ITerminalSession session);

	/**
	 * Closes the tabs of the sessions that are no longer running.
	 */
	void removeDisconnectedSessions();

	/**
	 * Asks the engine for a new terminal of the project; the listener (may be null) gets its ID.
	 */
	void startNewSession(ITerminalListener listener);

	/**
	 * Starts a first session when the page has none.
	 */
	void setupForUse();

	/**
	 * Renders the screen update when a session of this page shows the terminal; false otherwise.
	 */
	boolean renderLines(int terminalId, ScreenMirror screenMirror, Function<String, Void> callback);

	boolean isActive();

	void setActive();

	void bringToFront();
}
