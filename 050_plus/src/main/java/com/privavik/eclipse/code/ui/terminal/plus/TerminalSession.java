/*
 * Holds the state of one terminal tab: title, state, override title and idle flag, plus listeners
 * notified on changes. Titles from the shell pass through a deferred job that parses markers. A
 * WSIDLE prefix marks the session idle and strips the text up to the first colon after it. An echo
 * TPStart title suppresses titles until the next idle one. A leading project path or PROJECT_NAME
 * is replaced by the project name. getState derives IDLE from the override flag or common shell
 * names while the stored state is RUNNING.
 */
package com.privavik.eclipse.code.ui.terminal.plus;

import com.privavik.eclipse.code.core.util.AbstractDeferredJob;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Corresponds to one tab in the terminal view, usually one terminal
 * session.
 */
public class TerminalSession implements ITerminalSession {

    public static final String IDLE_PREFIX = "WSIDLE"; //$NON-NLS-1$
    public static final String PROJECT_NAME_PREFIX = "PROJECT_NAME"; //$NON-NLS-1$
    public static final String PROMPT_START_FLAG_CMD = "echo TPStart"; //$NON-NLS-1$

    private final IProject project;
    private List<SessionChangedListener> listeners = new ArrayList<ITerminalSession.SessionChangedListener>();
    protected volatile String title;
    protected volatile State state;
    private String terminalId;
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int ydisp = -1;
    private ITerminalListener terminalListener;
    private String overrideTitle;
    /**
     * Null means no override, and getState then falls back to title checks.
     */
    private Boolean overrideIdle;
    /**
     * Set by a prompt-start title and cleared by the next idle title. While set, non-idle titles
     * are dropped.
     */
    private boolean ignoreTitlesUntilIdle = false;
    /**
     * Project location captured once in the constructor. A project without a location makes the
     * constructor throw NullPointerException.
     */
    private String projectBase;
    private UpdateTitleJob updateTitleJob;

    public TerminalSession(IProject project, String title, String terminalId,
            ITerminalListener terminalListener) {
        this.project = project;
        projectBase = project.getLocation().toOSString();
        this.terminalId = terminalId;
        this.terminalListener = terminalListener;
        this.title = title == null ? "Terminal" : title; //$NON-NLS-1$
        state = State.RUNNING;
        updateTitleJob = new UpdateTitleJob();
    }

    @Override
    public String getTitle() {
        if (overrideTitle != null) {
            return overrideTitle;
        }
        return title;
    }


    /**
     * Deferred system job, created with a delay of 200 for AbstractDeferredJob. Each trigger
     * overwrites newTitle, so a run processes only the most recent value.
     */
    private class UpdateTitleJob extends AbstractDeferredJob {
     
     private String newTitle;
     
     public UpdateTitleJob() {
        super("Update Terminal Title", 200);
        setSystem(true);
     }

     public void trigger(String title) {
        newTitle = title;
        trigger();
     }
     
     @Override
     protected IStatus run(IProgressMonitor monitor) {
        if (state == State.DISPOSED) {
         return Status.OK_STATUS;
        }
        // Copied into a local so a concurrent trigger cannot change the value mid-run.
        String newTitle = this.newTitle;
        if (newTitle == null) {
         newTitle = "Terminal";
        }
        // The raw title is compared with the stored title, which for idle titles is the stripped
        // form, so a repeated WSIDLE title is parsed again.
        if (newTitle.equals(title)) {
         return Status.OK_STATUS;
        }

        newTitle = computeTitle(newTitle);    
        // Null means computeTitle chose to ignore this title.
        if (newTitle == null) {
         return Status.OK_STATUS;
        }
        
        title = newTitle;
  
        notifyChanged();
        return Status.OK_STATUS;
     }
    }


    @Override
    public void setTitle(String newTitle) {
        updateTitleJob.trigger(newTitle);
    }

    /**
     * A null title is ignored, leaving any earlier override in place.
     */
    @Override
    public void setOverrideTitle(String title, boolean updateState) {
        if (title != null) {
            overrideTitle = title;
            if (updateState) {
                notifyChanged();
            }
        }
    }

    @Override
    public void setOverrideIdle(boolean b, boolean updateState) {
        overrideIdle = b;
        if (updateState) {
            notifyChanged();
        }
    }

    @Override
    public IProject getProject() {
        return project;
    }

    /**
     * Only a stored RUNNING state is reinterpreted. An override idle flag wins; otherwise a title
     * of sh, bash, csh or tcsh, or an override title of watching, reports IDLE. For example,
     * RUNNING with the title bash gives IDLE, while a stored IDLE or DISPOSED is returned
     * unchanged.
     */
    @Override
    public State getState() {
        if (state == State.RUNNING) {
            if (overrideIdle != null) {
                return overrideIdle.booleanValue() ? State.IDLE : State.RUNNING;
            } else if ("sh".equals(title) //$NON-NLS-1$
                    || "bash".equals(title) //$NON-NLS-1$
                    || "csh".equals(title) //$NON-NLS-1$
                    || "tcsh".equals(title) //$NON-NLS-1$
                    || "watching".equals(overrideTitle)) { //$NON-NLS-1$
                return State.IDLE;
            }
        }
        return state;
    }

    @Override
    public ITerminalListener getTerminalListener() {
        return terminalListener;
    }

    @Override
    public void addListener(SessionChangedListener l) {
        // Adding the same listener twice has no effect.
        synchronized (listeners) {
            if (!listeners.contains(l))
                listeners.add(l);
        }
    }

    @Override
    public void removeListener(SessionChangedListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Copies the listeners under the lock and calls them outside it, so a listener may add or
     * remove listeners. Each exception is logged without stopping the rest. Calls run on whichever
     * thread made the change, such as the title job's thread.
     */
    protected void notifyChanged() {
        SessionChangedListener[] tmp;
        synchronized (listeners) {
            tmp = listeners.toArray(new SessionChangedListener[listeners.size()]);
        }
        for (SessionChangedListener l : tmp) {
            try {
                l.sessionChanged(this);
            } catch (Throwable t) {
                TerminalPlusPlugin.getDefault().log(t);
            }
        }
    }

    /**
     * Once disposed, pending title jobs return without changing anything.
     */
    public void dispose() {
        this.state = State.DISPOSED;
        notifyChanged();
    }

    @Override
    public void setState(State state) {
        // Setting the same state again sends no notification.
        if (this.state == state)
            return;
        this.state = state;
        notifyChanged();
    }

    @Override
    public String getTerminalID() {
        return terminalId;
    }

    @Override
    public void setYdisp(int ydisp) {
        this.ydisp = ydisp;
    }

    @Override
    public int getYdisp() {
        return ydisp;
    }

    @Override
    public void setTerminalListener(ITerminalListener listener) {
        this.terminalListener = listener;
    }

    /**
     * Calls setState here, which notifies listeners before run stores the new title; run then
     * notifies again. For "WSIDLEx:bash" the colon at index 7 yields "bash". With no colon,
     * indexOf returns -1 and the whole title is kept.
     */
    private String computeTitle(String title) {
        String newTitle = title;
		boolean idle = title.startsWith(IDLE_PREFIX);
		if (idle) {
			setState(State.IDLE);
			int loc = title.indexOf(':', IDLE_PREFIX.length());
			newTitle = title.substring(loc + 1);
			ignoreTitlesUntilIdle = false;
		} else {
			if (ignoreTitlesUntilIdle) {
				return null;
			}
			if (newTitle.startsWith(PROMPT_START_FLAG_CMD)) {
			    // starting to prompt for input, ignore
			    // all future titles until idle
			    ignoreTitlesUntilIdle = true;
	            return null;
			}
			// Only non-idle titles get the project path replaced. For example, with projectBase
			// /ws/app and project app, /ws/app/src becomes app/src.
			if (newTitle.startsWith(projectBase)) {
				newTitle = project.getName()+newTitle.substring(projectBase.length());
			}
			setState(State.RUNNING);
		}
		// Applies to both idle and non-idle titles, and replace substitutes every occurrence of
		// the placeholder.
		if (newTitle.startsWith(PROJECT_NAME_PREFIX)) { // PROJECT_NAME placeholder to replace with project
	    	String projectName = project.getName();
	    	newTitle = newTitle.replace(PROJECT_NAME_PREFIX, projectName);
		}
        return newTitle;
    }
}
