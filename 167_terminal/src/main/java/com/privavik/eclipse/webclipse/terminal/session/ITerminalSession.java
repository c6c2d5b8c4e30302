/*
 * Declares the contract shared by terminal sessions: a title, a RUNNING, IDLE or DISPOSED state,
 * an owning project, an interactive or dedicated mode, and listeners notified when the session
 * changes.
 */
package com.privavik.eclipse.webclipse.terminal.session;

import org.eclipse.core.resources.IProject;

public interface ITerminalSession {

	enum State {
		RUNNING, IDLE, DISPOSED
	};

	enum Mode {
		INTERACTIVE, DEDICATED
	};

	public interface SessionChangedListener {

		void sessionChanged(ITerminalSession session);
	}

	String getTitle();

	void setTitle(String title);

	State getState();

	IProject getProject();

	Mode getMode();

	void addListener(SessionChangedListener listener);

	void removeListener(SessionChangedListener listener);
}
