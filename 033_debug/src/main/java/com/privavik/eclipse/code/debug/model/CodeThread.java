/*
 * Models one thread of the debugged program, fed by ThreadHandle snapshots through
 * setThreadHandle. Each snapshot first merges the delivered stack frames into the existing
 * CodeStackFrame array, reusing frames whose names match. It then sets the suspended and stepping
 * flags from whether the handle is stopped, firing suspend or change events. The resume, suspend
 * and step commands send action codes to the debug service for this thread's handle, and stepping
 * sets flags locally that only the next stopped snapshot clears. The owning target decides whether
 * frames may arrive partially.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;
import com.privavik.eclipse.code.debug.CodeDebugService;

import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public class CodeThread extends CodeDebugElement implements IThread {

    private ThreadHandle threadHandle;
    private CodeStackFrame[] stackFrames = new CodeStackFrame[0];
    private boolean isStepping = false;
    private boolean isSuspended = false;

    public CodeThread(IDebugTarget debugTarget) {
	super(debugTarget);
    }

    @Override
    public boolean canResume() {
        return isSuspended();
    }

    @Override
    public boolean canSuspend() {
        return !isSuspended();
    }

    @Override
    public boolean isSuspended() {
        return isSuspended;
    }

    @Override
    public void resume() throws DebugException {
        isSuspended = false;
        // isSuspended is cleared before the request, so a later stopped snapshot counts as a new
        // suspension.
        CodeDebugService.getService().performDebugAction(threadHandle, 2);
        fireResumeEvent(DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public void suspend() throws DebugException {
        // Does not set isSuspended; the flag becomes true only when setThreadHandle receives a
        // stopped handle.
        CodeDebugService.getService().performDebugAction(threadHandle, 1);
        fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public boolean canStepInto() {
	if (isSuspended() && !isStepping()) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean canStepOver() {
	if (isSuspended() && !isStepping()) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean canStepReturn() {
	if (isSuspended() && !isStepping()) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean isStepping() {
	return isStepping;
    }

    @Override
    public void stepInto() throws DebugException {
        // The resume event with the step detail fires before the request; the stepping flag stays
        // set until a stopped snapshot arrives, which keeps every canStep check false meanwhile.
        isStepping = true;
        isSuspended = false;
        fireResumeEvent(DebugEvent.STEP_INTO);
        CodeDebugService.getService().performDebugAction(threadHandle, 4);
    }

    @Override
    public void stepOver() throws DebugException {
        isStepping = true;
        isSuspended = false;
        fireResumeEvent(DebugEvent.STEP_OVER);
        CodeDebugService.getService().performDebugAction(threadHandle, 3);
    }

    @Override
    public void stepReturn() throws DebugException {
        isStepping = true;
        isSuspended = false;
        fireResumeEvent(DebugEvent.STEP_RETURN);
        CodeDebugService.getService().performDebugAction(threadHandle, 5);
    }

    @Override
    public boolean canTerminate() {
	return false;
    }

    @Override
    public boolean isTerminated() {
	return false;
    }

    @Override
    public void terminate() throws DebugException {
	// Not supported at the moment.
    }

    @Override
    public synchronized IStackFrame[] getStackFrames() throws DebugException {
	// A running thread shows no frames, even though the last array is kept for reuse on the next
	// stop.
	if (!threadHandle.isStopped()) {
	    return new CodeStackFrame[0];
	}

	return stackFrames;
    }

    @Override
    public boolean hasStackFrames() throws DebugException {
	if (getStackFrames().length > 0) {
	    return true;
	}
	return false;
    }

    @Override
    public int getPriority() throws DebugException {
	return 0;
    }

    @Override
    public IStackFrame getTopStackFrame() throws DebugException {
	if (hasStackFrames()) {
	    return getStackFrames()[0];
	}
	return null;
    }

    @Override
    public String getName() throws DebugException {
	return threadHandle.getName();
    }

    @Override
    public IBreakpoint[] getBreakpoints() {
	return new IBreakpoint[0];
    }

    /**
     * Package visible methods *
     */

    ThreadHandle getThreadHandle() {
	return threadHandle;
    }

    void setThreadHandle(ThreadHandle threadHandle) {
        this.threadHandle = threadHandle;
        // Frames are merged first, so the merge sees the suspended flag from before this snapshot;
        // the delayed-frame path reads it.
        update();
        if (threadHandle.isStopped()) {
            // Paused
            if (isSuspended) {
                // Do not fire any Suspend events on already stopped threads
                fireChangeEvent(DebugEvent.CLIENT_REQUEST);
            } else {
                // A new stop ends any step and marks every frame dirty before the suspend event
                // fires.
                isSuspended = true;
                isStepping = false;
                for (CodeStackFrame stackFrame : stackFrames) {
                    stackFrame.markDirty();
                }
                fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
            }
        } else {
            // Stepping is left as it is here; only a later stopped snapshot clears it.
            isSuspended = false;
        }
    }

    /**
     * Private methods *
     */

    private void update() {
	CodeDebugTarget codeDebugTarget = (CodeDebugTarget) getDebugTarget();
	// Requires the owning target to have received a handle, since the capability is read from it.
	if (codeDebugTarget.isSupportingDelayedStackFrames()) {
	    updateWithDelayedSupport();
	} else {
	    updateWithoutDelayedSupport();
	}
    }

    private void updateWithDelayedSupport() {
	List<StackFrameHandle> stackFrameHandles = threadHandle.getStackFrameHandles();
	if (stackFrameHandles.isEmpty()) {
	    // No frames yet, keep the current values
	    return;
	}
	int currentStackFramesNumber = stackFrames.length;
	int newStackFramesNumber = stackFrameHandles.size();
	CodeStackFrame currentStackFrame;

	// The stack is rebuilt whenever the thread was already suspended or more than one frame
	// arrived, since an empty list returned earlier. Frames are matched by index from the top and
	// reused when names are equal: old [f,g] and new [f,k,m] keep f and create k and m.
	if (isSuspended || stackFrameHandles.size() != 1) {

	    // full recalculation
	    CodeStackFrame[] merged = new CodeStackFrame[newStackFramesNumber];
	    for (int i = 0; i < newStackFramesNumber; i++) {
		StackFrameHandle newStackFrameHandle = stackFrameHandles.get(i);
		if (i < currentStackFramesNumber
			&& (currentStackFrame = stackFrames[i]).getStackFrameHandle().getName()
				.equals(newStackFrameHandle.getName())) {
		    currentStackFrame.setStackFrameHandle(newStackFrameHandle);
		    merged[i] = currentStackFrame;
		} else {
		    CodeStackFrame newStackFrame = new CodeStackFrame(getDebugTarget(), this);
		    newStackFrame.setStackFrameHandle(newStackFrameHandle);
		    merged[i] = newStackFrame;
		}
	    }
	    this.stackFrames = merged;

	} else {

	    // only the top frame was delivered
	    StackFrameHandle newTopStackFrameHandle = stackFrameHandles.get(0);

	    // When the thread was not suspended and exactly one frame arrives, the lower frames are
	    // kept as they are: old [f,g,h] with incoming [k] gives [new k, g, h], while incoming [f]
	    // reuses f. With no current frames, the result is just the new top frame.
	    if (currentStackFramesNumber > 0) {

		// has partially calculated call stack

		CodeStackFrame[] merged = new CodeStackFrame[currentStackFramesNumber];

		// calculate only top frame, assuming others will be resolved
		// later.
		currentStackFrame = stackFrames[0];
		CodeStackFrame topStackFrame = null;
		if (currentStackFrame.getStackFrameHandle().getName().equals(newTopStackFrameHandle.getName())) {
		    topStackFrame = currentStackFrame;
		} else {
		    topStackFrame = new CodeStackFrame(getDebugTarget(), this);
		}
		topStackFrame.setStackFrameHandle(newTopStackFrameHandle);
		merged[0] = topStackFrame;

		// copy others as is.
		for (int i = 1; i < stackFrames.length; i++) {
		    merged[i] = stackFrames[i];
		}

		this.stackFrames = merged;

	    } else {

		// not calculated yet.

		CodeStackFrame[] merged = new CodeStackFrame[1];
		CodeStackFrame topStackFrame = new CodeStackFrame(getDebugTarget(), this);
		topStackFrame.setStackFrameHandle(newTopStackFrameHandle);
		merged[0] = topStackFrame;

		this.stackFrames = merged;
	    }
	}
    }

    private void updateWithoutDelayedSupport() {
	List<StackFrameHandle> stackFrameHandles = threadHandle.getStackFrameHandles();
	if (stackFrameHandles.isEmpty()) {
	    // No frames yet, keep the current values
	    return;
	}

	int currentStackFramesNumber = stackFrames.length;
	int newStackFramesNumber = stackFrameHandles.size();

	// Match old and new frames starting from the bottom of the stack.
	int counterOld = currentStackFramesNumber;
	CodeStackFrame[] merged = new CodeStackFrame[newStackFramesNumber];
	for (int counterNew = newStackFramesNumber; counterNew > 0; ) {
	    StackFrameHandle newHandle = stackFrameHandles.get(--counterNew);
	    if (counterOld > 0) {
		// An old frame is consumed on every step even when the names differ, so a mismatch does
		// not shift later pairings: old [x,a] and new [y,a] reuse a and create y.
		StackFrameHandle oldHandle = stackFrames[--counterOld].getStackFrameHandle();
		if (oldHandle.getName().equals(newHandle.getName())) {
		    CodeStackFrame existingFrame = stackFrames[counterOld];

		    existingFrame.setStackFrameHandle(newHandle);
		    merged[counterNew] = existingFrame;
		    continue;
		}
	    }
	    CodeStackFrame newFrame = new CodeStackFrame(getDebugTarget(), this);
	    newFrame.setStackFrameHandle(newHandle);
	    merged[counterNew] = newFrame;
	}

	stackFrames = merged;
    }

}
