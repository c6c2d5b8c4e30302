/*
 * Describes one terminal tab: its title and an override title, a running, idle or disposed state,
 * an override idle flag, the owning project, the terminal ID, an integer ydisp value, an attached
 * ITerminalListener, and registration of SessionChangedListener callbacks that implementations
 * invoke when the session changes.
 */
package com.privavik.eclipse.code.ui.terminal.plus;

import org.eclipse.core.resources.IProject;

public interface ITerminalSession {

    public enum State {
        RUNNING, IDLE, DISPOSED
    };

    public String getTitle();

    public void setTitle(String text);

    public void setOverrideTitle(String title, boolean updateState);

    public void setOverrideIdle(boolean b, boolean updateState);

    public void setState(State state);

    public State getState();

    public IProject getProject();

    public String getTerminalID();

    public int getYdisp();

    public void setYdisp(int ydisp);

    public ITerminalListener getTerminalListener();

    public void setTerminalListener(ITerminalListener listener);

    public void addListener(SessionChangedListener listener);

    public void removeListener(SessionChangedListener listener);

    public interface SessionChangedListener {

        public void sessionChanged(ITerminalSession session);
    }
}
