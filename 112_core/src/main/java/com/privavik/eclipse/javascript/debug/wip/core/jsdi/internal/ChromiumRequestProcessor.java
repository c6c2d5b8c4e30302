package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal;

import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import org.chromium.sdk.Breakpoint;
import org.chromium.sdk.CallbackSemaphore;
import org.chromium.sdk.JavascriptVm;
import org.chromium.sdk.RelayOk;

/**
 * Sets and clears breakpoints in a Chromium VM. Subclasses turn a breakpoint request into a VM
 * breakpoint; the handle they return is the VM breakpoint.
 */
public abstract class ChromiumRequestProcessor implements IRequestProcessor {

	protected final ChromiumVirtualMachine vm;

	private volatile boolean breakOnFirstScriptStatement;

	public ChromiumRequestProcessor(ChromiumVirtualMachine vm) {
		this.vm = vm;
	}

	/**
	 * When set, the VM is asked to stop at the first statement of each newly loaded script, so
	 * that breakpoints can be set before it runs.
	 */
	public void setBreakOnFirstScriptStatement(boolean value) {
		this.breakOnFirstScriptStatement = value;
	}

	public boolean isBreakOnFirstScriptStatement() {
		return breakOnFirstScriptStatement;
	}

	/**
	 * Clears the VM breakpoint and waits for the VM to confirm. A null handle (no breakpoint was
	 * set) is ignored.
	 */
	public void removeBreakpoint(Object breakpointHandle) {
		if (!(breakpointHandle instanceof Breakpoint)) {
			return;
		}
		CallbackSemaphore callback = new CallbackSemaphore();
		callback.acquireDefault(((Breakpoint) breakpointHandle).clear(null, callback));
	}

	/**
	 * Collects the answer of a set-breakpoint call; getBreakpoint waits for it. A failure is logged
	 * and gives null.
	 */
	public static class BreakpointOpSync extends CallbackSemaphore implements JavascriptVm.BreakpointCallback {

		private volatile Breakpoint breakpoint;

		public void success(Breakpoint breakpoint) {
			this.breakpoint = breakpoint;
		}

		public void failure(String errorMessage) {
			WipDebugPlugin.getDefault().log("Failed to set breakpoint: {0}", new String[] { errorMessage }); //$NON-NLS-1$
		}

		public Breakpoint getBreakpoint(RelayOk relay) {
			if (!tryAcquireDefault(relay)) {
				return null;
			}
			return breakpoint;
		}
	}
}
