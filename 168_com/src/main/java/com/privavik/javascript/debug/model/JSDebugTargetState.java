/*
 * Defines a fixed set of singleton states for a debug target, each saying which debugger actions
 * (terminate, suspend, resume, step) are allowed and whether the target counts as suspended,
 * terminated or stepping. The base class answers false to everything except canTerminate, and each
 * nested subclass overrides only what differs. States that implement IInterruptableState also
 * choose what happens when the engine interrupts execution. Resumed and suspending states call
 * handleSuspend, the resuming state calls handleResume and stepping states call
 * handleStepInterrupt. Stepping states also decide, from the line and stack depth recorded when
 * the step began, whether the current frame is a place to stop.
 */
package com.privavik.javascript.debug.model;

import org.mozilla.xpcom.jsdIStackFrame;
import org.mozilla.xpcom.jsdIValue;

public abstract class JSDebugTargetState {
	/**
	 * Private, so only classes nested here can extend it, which keeps the states limited to the
	 * constants declared below.
	 */
	private JSDebugTargetState() {
		// empty
	}
	
	public boolean canTerminate() {
		return true;
	}
	
	public boolean isTerminated() {
		return false;
	}
	
	public boolean isSuspended() {
		return false;
	}
	
	public boolean canSuspend() {
		return false;
	}
	
	public boolean canResume() {
		return false;
	}
	
	public boolean canStepInto() {
		return false;
	}
	
	public boolean canStepOver() {
		return false;
	}
	
	public boolean canStepReturn() {
		return false;
	}
	
	public boolean isStepping() {
		return false;
	}
	
	/**
	 * Allows nothing, not even a second terminate.
	 */
	public static final JSDebugTargetState TERMINATED = new TerminatedState();
	
	private static class TerminatedState extends JSDebugTargetState {
		TerminatedState() {
			//empty
		}

		public boolean canTerminate() {
			return false;
		}

		public boolean isTerminated() {
			return true;
		}
	}
	
	public static final JSDebugTargetState RESUMED = new ResumedState();
	
	/**
	 * Running target: the only action allowed is suspend, and an interrupt from the engine is
	 * passed to handleSuspend.
	 */
	private static class ResumedState extends JSDebugTargetState implements IInterruptableState {
		ResumedState() {
			// empty
		}
		
		public boolean canSuspend() {
			return true;
		}

		public long handleInterrupted(ExecutionHook hook, jsdIStackFrame frame, jsdIValue exception) {
			return hook.handleSuspend(frame, exception);
		}
	}
	
	public static final JSDebugTargetState SUSPENDED = new SuspendedState();
	
	/**
	 * Paused target: resume and all three step kinds are allowed; it has no interrupt handler
	 * because it does not implement IInterruptableState.
	 */
	private static class SuspendedState extends JSDebugTargetState {		
		public boolean isSuspended() {
			return true;
		}
		
		public boolean canResume() {
			return true;
		}
		
		public boolean canStepInto() {
			return true;
		}
		
		public boolean canStepOver() {
			return true;
		}

		public boolean canStepReturn() {
			return true;
		}
	}
	
	public static final JSDebugTargetState SUSPENDING = new SuspendingState();
	
	/**
	 * A suspend has been requested but not yet reached; canSuspend is false so a second request is
	 * refused, while an interrupt still leads to handleSuspend.
	 */
	private static class SuspendingState extends ResumedState {
		public boolean canSuspend() {
			return false;
		}
		
		public long handleInterrupted(ExecutionHook hook, jsdIStackFrame frame, jsdIValue exception) {
			return hook.handleSuspend(frame, exception);
		}
	}
	
	public static final JSDebugTargetState RESUMING = new ResumingState();
	
	/**
	 * Inherits isSuspended true from SuspendedState, so the target still reports suspended while a
	 * resume is pending, but resume and stepping are switched off; an interrupt goes to
	 * handleResume.
	 */
	private static class ResumingState extends SuspendedState implements IInterruptableState {
		public boolean canResume() {
			return false;
		}
		
		public boolean canStepInto() {
			return false;
		}
		
		public boolean canStepOver() {
			return false;
		}
		
		public boolean canStepReturn() {
			return false;
		}
		
		public long handleInterrupted(ExecutionHook hook, jsdIStackFrame frame, jsdIValue exception) {
			return hook.handleResume(frame, exception);
		}
	}
	
	public static final JSDebugTargetState STEPPING_INTO = new SteppingIntoState();
	public static final JSDebugTargetState STEPPING_OVER = new SteppingOverState();
	public static final JSDebugTargetState STEPPING_RETURN = new SteppingReturnState();
	
	/**
	 * Extends ResumedState, so the no-argument canSuspend stays true and a step can be interrupted
	 * by a suspend request.
	 */
	public abstract static class SteppingState extends ResumedState {
		public boolean isStepping() {
			return true;
		}
		
		public long handleInterrupted(ExecutionHook hook, jsdIStackFrame frame, jsdIValue exception) {
			return hook.handleStepInterrupt(frame, exception);
		}
		
		/**
		 * An overload separate from canSuspend(): it compares the current frame with the line and
		 * stack depth saved when the step started and returns true where execution should stop.
		 */
		public abstract boolean canSuspend(jsdIStackFrame frame, int lineNumber, int stackDepth);
		
		/**
		 * Counts frames by following getCallingFrame until null, so a frame with no caller gives
		 * 1, and a frame called from a function called by top-level code gives 3.
		 */
		protected int getStackDepth(jsdIStackFrame start) {
			int depth = 0;
			jsdIStackFrame frame = start;
			while (frame != null) {
				depth++;
				frame = frame.getCallingFrame();
			}
			return depth;
		}
	}
	
	private static class SteppingIntoState extends SteppingState {
		public boolean canSuspend(jsdIStackFrame frame, int lineNumber, int stackDepth) {
			if (frame.getLine() != lineNumber)
				return true;
			if (getStackDepth(frame) != stackDepth)
				return true;
			return false;
		}
	}
	
	private static class SteppingOverState extends SteppingState {
		public boolean canSuspend(jsdIStackFrame frame, int lineNumber, int stackDepth) {
			int depth = getStackDepth(frame);
			if (depth < stackDepth) {
				return true;
			}
			if (depth == stackDepth) {
				if (frame.getLine() != lineNumber)
					return true;
				return false;
			}
			return false;
		}
	}
	
	private static class SteppingReturnState extends SteppingState {
		/**
		 * Stops only once the depth is below the starting depth, that is, after the current
		 * function has returned to its caller.
		 */
		public boolean canSuspend(jsdIStackFrame frame, int lineNumber, int stackDepth) {
			int depth = getStackDepth(frame);
			if (depth < stackDepth)
				return true;
			return false;
		}
	}

	/**
	 * Implemented by states in which an engine interrupt must be handled; the long result is
	 * whatever the hook method returns.
	 */
	public interface IInterruptableState {
		public long handleInterrupted(ExecutionHook hook, jsdIStackFrame frame, jsdIValue exception);
	}
}
