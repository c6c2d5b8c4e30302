package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.debug.CodeDebugService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A stack frame of a {@link CodeThread}, described by the StackFrameHandle passed to
 * setStackFrameHandle. Its variables are the frame's scopes, loaded from the engine when first
 * asked for after the frame was marked dirty; scopes are reused by name, the first is the top scope.
 * Stepping and resuming go to the thread.
 */
public class CodeStackFrame extends CodeDebugElement implements IStackFrame {

	private final CodeThread thread;
	private StackFrameHandle stackFrameHandle;
	private CodeScope[] scopes = new CodeScope[0];
	private boolean dirty = true;

	public CodeStackFrame(IDebugTarget target, CodeThread thread) {
		super(target);
		this.thread = thread;
	}

	public StackFrameHandle getStackFrameHandle() {
		return stackFrameHandle;
	}

	void setStackFrameHandle(StackFrameHandle stackFrameHandle) {
		this.stackFrameHandle = stackFrameHandle;
	}

	/** The scopes are loaded again the next time the variables are asked for. */
	public void markDirty() {
		dirty = true;
	}

	@Override
	public synchronized IVariable[] getVariables() throws DebugException {
		if (dirty && stackFrameHandle != null) {
			dirty = false;
			CodeDebugService.getService().getScopeHandles(stackFrameHandle).thenAccept(this::mergeScopes)
					.exceptionally(e -> {
						markDirty();
						return null;
					});
		}
		return scopes;
	}

	synchronized void mergeScopes(List<ScopeHandle> scopeHandles) {
		if (scopeHandles == null) {
			return;
		}
		Map<String, CodeScope> byName = new HashMap<>();
		for (CodeScope scope : scopes) {
			byName.put(scope.getScopeHandle().getName(), scope);
		}
		CodeScope[] merged = new CodeScope[scopeHandles.size()];
		for (int i = 0; i < merged.length; i++) {
			ScopeHandle handle = scopeHandles.get(i);
			CodeScope scope = byName.get(handle.getName());
			if (scope == null) {
				scope = new CodeScope(getDebugTarget(), i == 0);
			}
			scope.setScopeHandle(handle);
			merged[i] = scope;
		}
		scopes = merged;
		fireChangeEvent(DebugEvent.CONTENT);
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return true;
	}

	@Override
	public IThread getThread() {
		return thread;
	}

	@Override
	public int getLineNumber() throws DebugException {
		return stackFrameHandle == null ? -1 : stackFrameHandle.getLine();
	}

	@Override
	public int getCharStart() throws DebugException {
		return -1;
	}

	@Override
	public int getCharEnd() throws DebugException {
		return -1;
	}

	@Override
	public String getName() throws DebugException {
		return stackFrameHandle == null ? "" : stackFrameHandle.getName(); //$NON-NLS-1$
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	@Override
	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	@Override
	public boolean canStepInto() {
		return thread.canStepInto();
	}

	@Override
	public boolean canStepOver() {
		return thread.canStepOver();
	}

	@Override
	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	@Override
	public boolean isStepping() {
		return thread.isStepping();
	}

	@Override
	public void stepInto() throws DebugException {
		thread.stepInto();
	}

	@Override
	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	@Override
	public void stepReturn() throws DebugException {
		thread.stepReturn();
	}

	@Override
	public boolean canResume() {
		return thread.canResume();
	}

	@Override
	public boolean canSuspend() {
		return thread.canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return thread.isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		thread.resume();
	}

	@Override
	public void suspend() throws DebugException {
		thread.suspend();
	}

	@Override
	public boolean canTerminate() {
		return thread.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return thread.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		thread.terminate();
	}
}
