/*
 * Presents the engine's single thread of execution to the Eclipse debug framework. Every suspend,
 * resume, step and terminate query or action is forwarded to the owning JSDebugTarget, so the
 * thread keeps no run state of its own. What it does hold is data captured at a stop. setFrames
 * wraps the engine's frame chain in JSStackFrame objects. initializeBreakpointData then records
 * the exception text and the breakpoint matching the first frame, and clearBreakpointData drops
 * both. Frames are handed out only while the target reports itself suspended, checked under the
 * target's state lock.
 */
package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.breakpoints.JSLineBreakpoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.mozilla.xpcom.jsdIStackFrame;
import org.mozilla.xpcom.jsdIValue;

/**
 * 
 * The model of a JavaScript thread.  JavaScript only has one thread.
 */
public class JSThread extends JSDebugElement implements IThread {
    /**
     * Index 0 is the frame given to setFrames, later entries are its callers; each setFrames call
     * replaces the whole list.
     */
    private List frames;
    /**
     * The breakpoint whose line matched the top frame at the latest stop, or null.
     */
    private JSLineBreakpoint breakingBreakpoint;
    private String exception;

    /**
     * Constructs a new thread in the given debug target
     * 
     * @param target debug target
     */
    public JSThread( JSDebugTarget target ) {
        super( target );
    }
    
    public IStackFrame[] getStackFrames() throws DebugException {
		// The suspended check and the frame copy happen under the target's state lock, as one step
		// relative to other code holding that lock.
		synchronized (getJSDebugTarget().getStateLock()) {
			if (isSuspended()) {
				// Suspended but setFrames never called: an empty array is returned rather than
				// failing on null.
				if (frames == null)
					return new IStackFrame[0]; //Shouldn't happen
				return (IStackFrame[]) frames.toArray(new IStackFrame[frames.size()]);
			}
		}
		return new IStackFrame[0];
	}

    public boolean hasStackFrames() throws DebugException {
        return isSuspended();
    }

    public int getPriority() throws DebugException {
        return 0;
    }

	public IStackFrame getTopStackFrame() throws DebugException {
		// Goes through getStackFrames, so the same suspended rule applies; null when no frames are
		// available.
		IStackFrame[] frames = getStackFrames();
		if (frames != null && frames.length > 0)
			return frames[0];
		return null;
	}
	
    public String getName() throws DebugException {
    	return Messages.JSThread_javaScriptInterpretorThread_label;
    }

	public IBreakpoint[] getBreakpoints() {
        // At most one breakpoint is reported: the one that caused the current stop.
        if (breakingBreakpoint == null) {
        	return new IBreakpoint[0];
        }
		return new IBreakpoint[] { breakingBreakpoint };
    }

    /*
     * @see ISuspendResume#canResume()
     */
    public boolean canResume() {
        return getJSDebugTarget().canResume();
    }

    /*
     * @see ISuspendResume#canSuspend()
     */
    public boolean canSuspend() {
        return getJSDebugTarget().canSuspend(); 
    }

    /*
     * @see ISuspendResume#isSuspended()
     */
    public boolean isSuspended() {
    	return getJSDebugTarget().isSuspended();
    }

    /*
     * @see ISuspendResume#resume()
     */
    public void resume() throws DebugException {
        getJSDebugTarget().resume(); 
    }

    /*
     * @see ISuspendResume#suspend()
     */
    public void suspend() throws DebugException {
        getJSDebugTarget().suspend(); 
    }
    
	public boolean canStepInto() {
		return getJSDebugTarget().canStepInto();
	}

	public boolean canStepOver() {
		return getJSDebugTarget().canStepOver();
	}

	public boolean canStepReturn() {
		return getJSDebugTarget().canStepReturn();
	}

	public boolean isStepping() {
		return getJSDebugTarget().isStepping();
	}

	public void stepInto() throws DebugException {
		getJSDebugTarget().stepInto();
	}

	public void stepOver() throws DebugException {
		getJSDebugTarget().stepOver();
	}

	public void stepReturn() throws DebugException {
		getJSDebugTarget().stepReturn();
	}

    public boolean canTerminate() {
        return getJSDebugTarget().canTerminate();
    }

    public boolean isTerminated() {
        return getJSDebugTarget().isTerminated();
    }

    public void terminate() throws DebugException {
		getJSDebugTarget().terminate();
    }
    
    public void setFrames(jsdIStackFrame bottomFrame) {
    	final List frames = new ArrayList();
		final jsdIStackFrame frame = bottomFrame;
		// The engine frames are walked inside syncCommunicate; the list is published to the field
		// before creation events fire, so listeners that call getStackFrames see the new frames.
		syncCommunicate(new Runnable() {
			public void run() {
				jsdIStackFrame current = frame;
				while (current != null) {
					JSStackFrame stackFrame = new JSStackFrame(
							getJSDebugTarget(), current, JSThread.this);
					frames.add(stackFrame);
					current = current.getCallingFrame();
				}
			}
		});
		this.frames = frames;
		for (Iterator i = this.frames.iterator(); i.hasNext(); ) {
    		JSStackFrame jsFrame = (JSStackFrame) i.next();
    		jsFrame.fireCreationEvent();
    	} 
    }

    /**
     * Find breakpoint that matches the location of the top stack frame, if possible, and retrieve exception text
     * 
	 * @param exception JavaScript exception, or null if none
     * @throws DebugException if accessing the value fails.
     */
    public void initializeBreakpointData(jsdIValue exception) throws DebugException {
		// A null exception leaves any earlier text in place; clearBreakpointData is what resets
		// it.
		if (exception != null) {
			this.exception = exception.getStringValue();
		}
		// Only the first frame, the one given to setFrames, is matched against breakpoints; with
		// no frames nothing is looked up.
		final JSStackFrame frame = (JSStackFrame) (frames == null ? null
				: frames.get(0));
		if (frame != null) {
			JSDebugTarget target = getJSDebugTarget();
			JSLineBreakpoint[] breakpoints = target.getBreakpoints(frame);
			int correctLine = frame.getLineNumber();
			for (int i = 0; i < breakpoints.length; i++) {
				JSLineBreakpoint breakpoint = breakpoints[i];
				// If reading the line fails it stays 0, so after logging that breakpoint matches
				// only a frame whose line is also 0.
				int breakpointLine = 0;
				try {
					breakpointLine = breakpoint.getLineNumber();
				} catch (CoreException e) {
					JSDebugPlugin.log("Could not read line number for breakpoint " + breakpoint, e); //$NON-NLS-1$
				}
				if (breakpointLine == correctLine) {
					this.breakingBreakpoint = breakpoint;
					return;
				}
			}
		}
    }
    
    /**
     * clear the fields used to hold the data of breakpoint.
     */
    public void clearBreakpointData(){
        // Afterwards getBreakpoints returns an empty array and getException returns null until the
        // next stop fills them again.
        this.breakingBreakpoint = null;
        this.exception = null;
    }
    
    /**
     * get the exception error text.
     * @return String , could be null.
     */
    public String getException() {
        return this.exception;
    }
}
