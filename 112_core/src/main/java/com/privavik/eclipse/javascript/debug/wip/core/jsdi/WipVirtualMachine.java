/*
 * Debugs a browser tab over WIP on top of the shared Chromium machine. Construction asks to break
 * on the first script statement, applies the browser-cache setting, and activates the tab. An I/O
 * failure during activation is logged rather than thrown. Terminate closes the tab and falls back
 * to detaching if that fails. Dispose closes the tab instead of detaching only in one narrow case.
 * Hot sync goes to the script manager when enabled, and locations pass through a JSP translator.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi;

import com.privavik.eclipse.javascript.debug.core.breakpoints.ILocationTranslator;
import com.privavik.eclipse.javascript.debug.core.breakpoints.JSPLocationTranslator;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.OperationCompletedSyncCallback;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.wip.WipDebugEventProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.wip.WipRequestProcessor;

import java.io.IOException;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.sdk.wip.WipBrowserTab;
import org.chromium.sdk.wip.WipJavascriptVm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.framework.Bundle;

public class WipVirtualMachine extends ChromiumVirtualMachine {
	
	private boolean enableHotSync;

	public WipVirtualMachine(ILaunch launch, IProcess process, JavascriptVmEmbedder.VmConnector con,
			boolean isRemote, boolean disableBrowserCache, boolean sourceMapsEnabled, boolean enableHotSync) throws CoreException {
		// Disconnect is always supported for WIP sessions, whether local or remote.
		super(launch, process, con, isRemote, true, sourceMapsEnabled);
		this.enableHotSync = enableHotSync;
		
		// Set before the cache setting and tab activation, so the first-statement break is
		// requested before the tab is activated.
		getRequestProcessor().setBreakOnFirstScriptStatement(true);
		setDisableBrowserCache(disableBrowserCache);

		try {
			// An activation failure is only logged; the machine still finishes construction.
			getBrowserTab().activate();
		} catch (IOException e) {
			WipDebugPlugin.getDefault().log(e);
		}
	}

	@Override
	public void terminate() {
		try {
			this.getBrowserTab().close();
		} catch (IOException e) {
			WipDebugPlugin.getDefault().log(e);
			
			// closing the tab failed, just drop the WIP connection
			jsVm.getJavascriptVm().detach();
		}
	}

	@Override
	public void dispose() {
		// The tab is closed instead of detached only when all of these hold: a debug target exists
		// and is neither available nor disconnected, the VM is still attached, and the debug
		// plugin bundle is not stopping. Otherwise, or if closing throws, control falls through to
		// super.dispose.
		if(getDebugTarget() != null &&
			   !getDebugTarget().isAvailable() &&
			   !getDebugTarget().isDisconnected() &&
			   jsVm.getJavascriptVm().isAttached() &&
			   DebugPlugin.getDefault().getBundle().getState() != Bundle.STOPPING)	{
			// do not detach if the tab should be closed
			try {
				getBrowserTab().close();
				return;
			} catch (IOException e) {
				// try to detach anyway
			}
		}

		super.dispose();
	}

	/**
	 * @return JSP location translator instance
	 */
	@Override
	protected ILocationTranslator createLocationTranslator() {
		return new JSPLocationTranslator();
	}

	@Override
	protected WipDebugEventProcessor createDebugEventProcessor() {
		return new WipDebugEventProcessor(this, scriptManager);
	}

	public WipBrowserTab getBrowserTab() {
		// The same object as getJavascriptVm, cast to the tab type; this assumes the connector
		// produced a WipBrowserTab.
		return (WipBrowserTab) jsVm.getJavascriptVm();
	}
	
	@Override
	public WipJavascriptVm getJavascriptVm() {
		return (WipJavascriptVm)jsVm.getJavascriptVm();
	}

	@Override
	public boolean supportsHotSync() {
		// Set from the constructor argument, so hot sync is offered only if the launch enabled it.
		return this.enableHotSync;
	}

	@Override
	public void hotSync(IFile file) {
		scriptManager.hotSync(file);
	}

	public void setDisableBrowserCache(boolean value) {
		// One callback object fills both callback parameters, and the call's return value goes to
		// its acquireDefault.
		OperationCompletedSyncCallback callback = new OperationCompletedSyncCallback();
		callback.acquireDefault(getBrowserTab().setDisableBrowserCache(value, callback, callback));
	}
	
	@Override
	protected IRequestProcessor createRequestProcessor() {
		return new WipRequestProcessor(this);
	}
}
