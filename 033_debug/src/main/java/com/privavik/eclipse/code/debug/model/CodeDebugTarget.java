/*
 * Represents one debugged process as a debug target whose thread list is rebuilt from each
 * DebugTargetHandle snapshot passed to setHandle. Each update merges the incoming thread handles
 * with the existing CodeThread objects by id, so threads keep their identity across updates, and
 * then fires a content or creation event. Resume and suspend fan out to the threads and keep a
 * target-level suspended flag, while termination goes to the wrapped process. Breakpoints,
 * disconnect and memory retrieval report unsupported.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;

import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class CodeDebugTarget extends CodeDebugElement implements IDebugTarget {

    private CodeThread[] threads = new CodeThread[0];
    private final IProcess process;
    private boolean isTerminated = false;
    private DebugTargetHandle debugTargetHandle;
    /**
     * Set only by suspend and resume on this target, never by thread state reported through
     * setHandle.
     */
    private boolean isSuspended = false;

    public CodeDebugTarget(IProcess process) {
	// Passes no target to the superclass; getDebugTarget is overridden to return this object, so
	// elements asking for their target get this instance.
	super(null);
	this.process = process;
    }

    @Override
    public IDebugTarget getDebugTarget() {
	return this;
    }

    @Override
    public ILaunch getLaunch() {
	return getProcess().getLaunch();
    }

    @Override
    public boolean canTerminate() {
	return !isTerminated;
    }

    @Override
    public boolean isTerminated() {
	return isTerminated;
    }

    @Override
    public void terminate() throws DebugException {
	isTerminated = true;
	process.terminate();
    }

    @Override
    public boolean canResume() {
        // Resume is offered as soon as any one thread is suspended, whatever the target's own flag
        // says.
        for (CodeThread thread : threads)  {
            if (thread.isSuspended()) {
                return true;
            }
        }
        return false;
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
        // Only threads that are suspended and able to resume are asked to resume; the target flag
        // is cleared afterwards whether or not any thread moved.
        for (CodeThread thread : threads) 
            if (thread.isSuspended() && thread.canResume())
                thread.resume();
        
        isSuspended = false;
        fireResumeEvent(DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public void suspend() throws DebugException {
        for (CodeThread thread : threads) 
            if (!thread.isSuspended() && thread.canSuspend())
                thread.suspend();
        isSuspended = true;
        fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
	// Not supported at the moment.
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	// Not supported at the moment.
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	// Not supported at the moment.
    }

    @Override
    public boolean canDisconnect() {
	return false;
    }

    @Override
    public void disconnect() throws DebugException {
	// Not supported at the moment.
    }

    @Override
    public boolean isDisconnected() {
	return false;
    }

    @Override
    public boolean supportsStorageRetrieval() {
	return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
	return null;
    }

    @Override
    public IProcess getProcess() {
	return process;
    }

    @Override
    public synchronized IThread[] getThreads() throws DebugException {
	return threads;
    }

    @Override
    public boolean hasThreads() throws DebugException {
	// Reports threads until terminated, even while the thread array is still empty.
	return !isTerminated();
    }

    @Override
    public String getName() throws DebugException {
	return process.getLabel();
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
	return false;
    }

    /**
     * Package visible methods *
     */

    /**
     * Update the model with the new debug target handle.
     *
     * @param debugTargetHandle
     */
    void setHandle(DebugTargetHandle debugTargetHandle) {
	this.debugTargetHandle = debugTargetHandle;
	update();
    }

    /**
     * Both capability queries read the last handle passed to setHandle, so they require setHandle
     * to have run at least once.
     */
    boolean isSupportingDelayedStackFrames() {
	return this.debugTargetHandle.isSupportsDelayedStackTraceLoading();
    }

    boolean isSupportingSetVariable() {
	return this.debugTargetHandle.isSupportsSetVariable();
    }

    /**
     * Private methods *
     */

    private void update() {
	// Example: threads [A,B] and incoming handles [B,C] give [B reused with its new handle, C
	// new]; A is dropped and the order follows the incoming list.
	List<ThreadHandle> threadHandles = this.debugTargetHandle.getThreadHandles();
	CodeThread[] merged = new CodeThread[threadHandles.size()];
	for (int i = 0; i < threadHandles.size(); i++) {
	    ThreadHandle incoming = threadHandles.get(i);
	    CodeThread existing = null;
	    for (int j = 0; j < threads.length; j++) {
		existing = threads[j];
		// Matching is by thread id; the inner loop leaves existing null when no current thread has
		// that id.
		if (existing.getThreadHandle().getId().equals(incoming.getId())) {
		    break;
		} else {
		    existing = null;
		}
	    }
	    if (existing == null) {
		existing = new CodeThread(getDebugTarget());
		existing.setThreadHandle(incoming);
	    } else {
		existing.setThreadHandle(incoming);
	    }
	    merged[i] = existing;
	}
	threads = merged;
	
	// An empty list fires a content change; otherwise a creation event fires only while no thread
	// is suspended or stepping.
	if (threads.length == 0) {
	    fireChangeEvent(DebugEvent.CONTENT);
	} else if (!hasAnySuspendedOrSteppingThread()) {
	    fireCreationEvent();
	}
    }
    
    private boolean hasAnySuspendedOrSteppingThread() {
	for (IThread thread : threads)  {
	    if (thread.isSuspended() || thread.isStepping()) {
		return true;
	    }
	}
	return false;
    }

}
