package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;

import java.util.Stack;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.jsdIDebuggerService;
import org.mozilla.xpcom.jsdIExecutionHook;
import org.mozilla.xpcom.jsdIStackFrame;
import org.mozilla.xpcom.jsdIValue;
import org.mozilla.xpcom.nsIEventQueue;
import org.mozilla.xpcom.nsIEventQueueService;
import org.mozilla.xpcom.nsISupports;

/**
 * JSD execution hook for one debug target. On a breakpoint-like event it records frames, marks the
 * target suspended, fires events and blocks in a nested UI event loop until exitNestedEventLoop
 * stops it. Every path returns RETURN_CONTINUE.
 */
public class ExecutionHook implements nsISupports, jsdIExecutionHook {
	protected static final String ON_EXECUTE= "onExecute"; //$NON-NLS-1$
	private JSDebugTarget debugTarget;
	private Stack nestedEventLoops;
	private int stackDepth, lineNumber;
	

	public ExecutionHook(JSDebugTarget target) {
		debugTarget = target;
		nestedEventLoops= new Stack();
	}

	public long onExecute(jsdIStackFrame frame, long type, jsdIValue[] val) {
		// val must hold at least one element. It is read before the try block.
		jsdIValue value= val[0];
		if (JSDebugPlugin.DEBUG_HOOKS)
			printDebug(ON_EXECUTE, true);
	
		try {
			// Don't mess with anything if termination in progress
			if (debugTarget.isTerminated())
				return jsdIExecutionHook.RETURN_CONTINUE;
				
			// Types not listed continue without suspending.
			switch ((int)type) {
				case jsdIExecutionHook.TYPE_BREAKPOINT:
				case jsdIExecutionHook.TYPE_DEBUG_REQUESTED:
				case jsdIExecutionHook.TYPE_DEBUGGER_KEYWORD:
				// A thrown exception suspends just like a breakpoint.
				case jsdIExecutionHook.TYPE_THROW:
					return handleBreakpoint(frame, value);
				case jsdIExecutionHook.TYPE_INTERRUPTED:
					return handleInterrupted(frame, value);
			}
			
			return jsdIExecutionHook.RETURN_CONTINUE;
		} catch (RuntimeException r) {
			JSDebugPlugin.log("Caught exception during nested call.", r);
			return jsdIExecutionHook.RETURN_CONTINUE;
		}
		finally {
			if (JSDebugPlugin.DEBUG_HOOKS)
				printDebug(ON_EXECUTE, false);
		}
	}
	
	/**
	 * Handles execution interruptions
	 * @param frame
	 * @param value
	 * @return JSD flag (long)
	 */
	private long handleInterrupted(jsdIStackFrame frame, jsdIValue value) {
		JSDebugTargetState state= getDebugTargetState();
		// Only an interruptable state decides. Any other state is logged with a fresh exception
		// for its stack trace, and the script continues.
		if (state instanceof JSDebugTargetState.IInterruptableState) {
			JSDebugTargetState.IInterruptableState interruptedState= (JSDebugTargetState.IInterruptableState)state;
			return interruptedState.handleInterrupted(this, frame, value);
		}
		JSDebugPlugin.log("Non transition state received handleInterrupted: " + state, new RuntimeException());
		return jsdIExecutionHook.RETURN_CONTINUE;
	}

	/**
	 * Handles interrupted execution
	 * @param frame
	 * @param retVal
	 * @return JSD flag (long)
	 */
	public long handleSuspend(jsdIStackFrame frame, jsdIValue retVal) {
		// Frames, state and events change together under the state lock. The lock is released
		// before the nested loop, so other threads can take it while the script is suspended.
		synchronized(debugTarget.getStateLock()) {
			JSThread thread= debugTarget.getThread();
			thread.setFrames(frame);
			debugTarget.setState(JSDebugTargetState.SUSPENDED);
			debugTarget.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
			thread.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
		}
		jsdIDebuggerService debuggerService= debugTarget.getDebuggerService();
		// Blocks here, with the script paused, until the loop is stopped.
		doNestedEventLoop(debuggerService);
		if (JSDebugPlugin.DEBUG) {
			printProfile(debugTarget);
		}
		return jsdIExecutionHook.RETURN_CONTINUE;
	}

	/**
	 * @param debuggerService
	 */
	private void doNestedEventLoop(jsdIDebuggerService debuggerService) {
		nsIEventQueueService service= getEventQueueService();
		// A fresh thread event queue serves the nested loop. Popping it after run returns restores
		// the previous queue.
		nsIEventQueue currentEventQueue= service.pushThreadEventQueue();
		EventLoop eventLoop= new EventLoop();
		// Pushed before run so that exitNestedEventLoop, called from events dispatched inside the
		// loop, can find it.
		nestedEventLoops.push(eventLoop);
		eventLoop.run();
		service.popThreadEventQueue(currentEventQueue);
		
	}


	public nsIEventQueueService getEventQueueService() {
		nsIEventQueueService service= (nsIEventQueueService)Mozilla.getInstance().getServiceManager().getServiceByContractID("@mozilla.org/event-queue-service;1", "{a6cf90dc-15b3-11d2-932e-00805f8add32}");
		return service;
	}

	/**
	 * Handles stepped interruptions
	 * Will suspend if state prescribes to suspend.
	 * @param frame
	 * @param value
	 * @return JSD flag (long)
	 */
	public long handleStepInterrupt(jsdIStackFrame frame, jsdIValue value) {
		// Suspends only in a stepping state whose canSuspend accepts this frame against the saved
		// line and depth.
		if (canSuspend(frame)) {
			synchronized(debugTarget.getStateLock()) {
				JSThread thread= debugTarget.getThread();
				thread.setFrames(frame);
				debugTarget.setState(JSDebugTargetState.SUSPENDED);
				debugTarget.fireSuspendEvent(DebugEvent.STEP_END);
				thread.fireSuspendEvent(DebugEvent.STEP_END);
			}
			jsdIDebuggerService debuggerService= debugTarget.getDebuggerService();
			doNestedEventLoop(debuggerService);
			if (JSDebugPlugin.PROFILE) 
				printProfile(debugTarget);
		}
		return jsdIExecutionHook.RETURN_CONTINUE;
	}
	
	private JSDebugTargetState getDebugTargetState() {
		return debugTarget.getState();
	}
	
	/**
	 * Handles breakpointed interruptions
	 * Will suspend
	 * @param frame
	 * @param retVal
	 * @return JSD flag (long)
	 */
	private long handleBreakpoint(jsdIStackFrame frame, jsdIValue retVal) {
		synchronized(debugTarget.getStateLock()) {
			JSThread thread= debugTarget.getThread();
			thread.setFrames(frame);
			try {
				// Failure here is logged, and the target still suspends.
				thread.initializeBreakpointData(retVal);
			} catch (DebugException e) {
				JSDebugPlugin.log("Could not initialize breakpoint data", e);
			}
			debugTarget.setState(JSDebugTargetState.SUSPENDED);
			debugTarget.fireSuspendEvent(DebugEvent.BREAKPOINT);
			thread.fireSuspendEvent(DebugEvent.BREAKPOINT);
		}
		jsdIDebuggerService debuggerService= debugTarget.getDebuggerService();
		doNestedEventLoop(debuggerService);
		if (JSDebugPlugin.PROFILE) 
			printProfile(debugTarget);
		return jsdIExecutionHook.RETURN_CONTINUE;
	}

	/**
	 * Initializes for stepping by saving the stack depth
	 * and current line number.
	 * @throws DebugException
	 */
	public void initializeStep() throws DebugException {
		JSThread thread= debugTarget.getThread();

		// Save stack depth and current line
		IStackFrame[] frames= thread.getStackFrames();
		// Saved for canSuspend to compare later frames. Needs at least one frame, with frames[0]
		// as the top frame.
		stackDepth= frames.length;
		JSStackFrame stackFrame= (JSStackFrame)frames[0];
		lineNumber= stackFrame.getLineNumber();
	}	
	/**
	 * Returns whether the JavaScript can suspend or not.
	 * Relies on state prescription 
	 * @param frame
	 * @return boolean
	 */
	private boolean canSuspend(jsdIStackFrame frame) {
		JSDebugTargetState state= getDebugTargetState();
		if (state instanceof JSDebugTargetState.SteppingState) {
			JSDebugTargetState.SteppingState steppingState= (JSDebugTargetState.SteppingState)state; 
			return steppingState.canSuspend(frame, lineNumber, stackDepth);
		}
		return false;
	}

	/**
	 * Handles resume
	 * @param frame
	 * @param retVal
	 * @return JSD flag (long)
	 */
	public long handleResume(jsdIStackFrame frame, jsdIValue retVal) {
		return jsdIExecutionHook.RETURN_CONTINUE;
	}
	
	/**
	 * Exits the topmost nested event loop
	 * Note that this will _not_ resume the JavaScript
	 * Only exit this nested event loop.
	 * @param debuggerService
	 * @return nesting depth of nested event loops 0 is top level event loop
	 */
	public long exitNestedEventLoop(jsdIDebuggerService debuggerService) {
		// Pops the most recent loop; an empty stack throws EmptyStackException. stop only clears
		// the flag, so the loop ends once its current dispatch or sleep returns.
		EventLoop eventLoop=(EventLoop)nestedEventLoops.pop();
		eventLoop.stop();
		return nestedEventLoops.size();
	}
	
	/**
	 * Returns number of nested event loops.
	 * 0 is the top level event loop
	 * @return int
	 */
	public int getNestedEventLoopDepth() {
		return nestedEventLoops.size();
	}	

	private static class EventLoop {
		private boolean runEventLoop;
		
		private void run() {
			// Must run on a UI thread, since Display.getCurrent() is null elsewhere.
			final Display display= Display.getCurrent();
			runEventLoop=true;
			// The loop also ends when the workbench stops running.
			while (runEventLoop && PlatformUI.isWorkbenchRunning()) {
				try {

					// Do event and we're done
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				catch (Throwable t) {
					JSDebugPlugin.log("Exception encountered during nested event loop", t);
					// Errors, including ThreadDeath, are rethrown after logging. Other throwables
					// are logged, and the loop keeps going.
					if (t instanceof ThreadDeath) {
						throw (ThreadDeath)t;
					}
					if (t instanceof Error) {
						throw (Error)t;
					}
				}
			}
		}
		
		public void stop() {
			runEventLoop=false;
		}
	}

	public nsISupports queryInterface(String iid) {
		return Mozilla.queryInterface(this, iid);
	}
	
	protected void printDebug(String methodSig, boolean entry) {
		if (JSDebugPlugin.DEBUG_HOOKS)
		System.out.println((entry ? "-->>" : "<<--") + this +"::"+ methodSig);
	}
	
	protected void printProfile(JSDebugTarget target) {
		// Time elapsed since the target recorded its resume start.
		System.out.println("Resume took: " + (System.currentTimeMillis()-target.getResumeStart()) + "ms");
	}	
}
