/*
 * Base class for terminal sessions that holds a project, a title and a lifecycle state, and tells
 * registered listeners whenever the title or state changes. Subclasses change state through
 * setState or dispose, or by writing the protected volatile fields and then calling notifyChanged
 * themselves.
 */
package com.privavik.eclipse.webclipse.terminal.internal.session;

import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.session.ITerminalSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;

public abstract class AbstractSession implements ITerminalSession {

	private final IProject project;
	/**
	 * Guarded by synchronizing on the list itself; addListener skips duplicates, so each listener
	 * is called at most once per change.
	 */
	private List<SessionChangedListener> listeners = new ArrayList<SessionChangedListener>();
	protected volatile String title;
	protected volatile State state;

	public AbstractSession(IProject project, String title) {
		this.project = project;
		// A null title falls back to "Terminal", the same default setTitle uses.
		this.title = title == null ? "Terminal" : title; //$NON-NLS-1$
		this.state = State.RUNNING;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String newTitle) {
		if (newTitle == null)
			newTitle = "Terminal"; //$NON-NLS-1$
		// An unchanged title returns early, so listeners are not notified when nothing changed.
		if (newTitle.equals(title))
			return;
		this.title = newTitle;
		notifyChanged();
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public State getState() {
		return state;
	}

	public abstract void setTerminalState(TerminalState terminalState);

	@Override
	public void addListener(SessionChangedListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	@Override
	public void removeListener(SessionChangedListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected void notifyChanged() {
		SessionChangedListener[] tmp;
		synchronized (listeners) {
			// Copying under the lock lets listeners add or remove listeners from inside
			// sessionChanged, and keeps the callbacks outside the lock.
			tmp = listeners.toArray(new SessionChangedListener[listeners.size()]);
		}
		for (SessionChangedListener l : tmp) {
			try {
				l.sessionChanged(this);
			} catch (Throwable t) {
				TerminalPlugin.getDefault().log(t);
			}
		}
	}

	public void dispose() {
		// Unlike setState, dispose notifies even if the state was already DISPOSED.
		state = State.DISPOSED;
		notifyChanged();
	}

	public void setState(State newState) {
		if (state == newState)
			return;
		state = newState;
		notifyChanged();
	}

}
