/*
 * Turns a JSDI breakpoint request into a breakpoint in the Chromium VM. The request's
 * ChromiumLocation is converted by its script reference into a VM target, line and column, which
 * may pass through source maps and the location translator. The relay returned by the SDK call is
 * then handed to BreakpointOpSync to obtain the result.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.wip;

import com.privavik.eclipse.javascript.debug.core.jsdi.request.IJSBreakpointRequest;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.WipVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumRequestProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumLocation;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumVMBreakpointLocation;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.IChromiumScriptReference;

import org.chromium.sdk.RelayOk;

public class WipRequestProcessor extends ChromiumRequestProcessor {

	public WipRequestProcessor(WipVirtualMachine vm) {
		super(vm);
	}
	
	@Override
	public Object createBreakpoint(IJSBreakpointRequest breakpointRequest) {
		ChromiumLocation location = (ChromiumLocation)breakpointRequest.location();
		IChromiumScriptReference script = location.scriptReference();
		BreakpointOpSync sync = new BreakpointOpSync();
		ChromiumVMBreakpointLocation brkpLoc = script.getBreakpointLocation(location.lineNumber(), location.columnNumber());
		RelayOk relay;
		// A hit count needs the VM's ignore-count extension; when the VM lacks it, the breakpoint
		// is set without the hit count. Both calls enable the breakpoint, pass the condition, and
		// use sync for both callbacks.
		if (breakpointRequest.getHitCount() > 0 && vm.getJavascriptVm().getIgnoreCountBreakpointExtension() != null) {
			relay = vm.getJavascriptVm().getIgnoreCountBreakpointExtension().setBreakpoint(vm.getJavascriptVm(), brkpLoc.getTarget(), (int)brkpLoc.getLine(), (int)brkpLoc.getColumn(), true, breakpointRequest.getCondition(), breakpointRequest.getHitCount(), sync, sync);
		} else {
			relay = vm.getJavascriptVm().setBreakpoint(brkpLoc.getTarget(), (int)brkpLoc.getLine(), (int)brkpLoc.getColumn(), true, breakpointRequest.getCondition(), sync, sync);
		}
		return sync.getBreakpoint(relay);
	}

}
