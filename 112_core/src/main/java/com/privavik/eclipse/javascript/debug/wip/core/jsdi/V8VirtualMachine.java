/*
 * Debugs a standalone V8 VM, such as Node, on top of the shared Chromium machine, adding a
 * breakpoint manager and an optional liveness probe. After the base constructor attaches, the
 * breakpoint manager is initialized. The embedder name is then parsed: for Node at or above
 * 0.11.15 it shows a UI notice and, if requested, starts the probe. Remote sessions with source
 * maps are suspended as the last step of construction. Dispose releases the probe and breakpoint
 * manager before the base detaches.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi;

import com.privavik.eclipse.javascript.debug.core.breakpoints.ILocationTranslator;
import com.privavik.eclipse.javascript.debug.core.breakpoints.NoopLocationTranslator;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8.BreakpointManager;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8.V8DebugEventProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8.V8IsAliveProbe;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8.V8RequestProcessor;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.sdk.StandaloneVm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.framework.Version;

public class V8VirtualMachine extends ChromiumVirtualMachine {

	/**
	 * Node embedders at or above this version trigger the notice and, when enabled, the probe.
	 */
	private static final Version BUG_PROCESS_VERSION = new Version(0, 11, 15);

	private BreakpointManager bpManager;

	private V8IsAliveProbe probe;

	public V8VirtualMachine(ILaunch launch, IProcess process, JavascriptVmEmbedder.VmConnector con,
			boolean isRemote, boolean sourceMapsEnabled, boolean enableIsAliveProbe)
			throws CoreException {
		// supportsDisconnect is passed isRemote, so only remote sessions support disconnect.
		super(launch, process, con, isRemote, isRemote, sourceMapsEnabled);

		this.bpManager = new BreakpointManager(this);

		bpManager.init();

		String embedderName = getJavascriptVm().getEmbedderName();
		if (embedderName.toLowerCase().contains("node")) { //$NON-NLS-1$
			// Keeps only digits and dots; for example "node v0.12.0" becomes "0.12.0", which
			// compares at or above 0.11.15.
			String versionStr = embedderName.replaceAll("[^\\.0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// A string that parseVersion rejects lands in the catch, so construction goes on
				// without the notice or the probe.
				Version version = Version.parseVersion(versionStr);
				if (version.compareTo(BUG_PROCESS_VERSION) >= 0) {
					UIProvider.showNodeNeverendingProcessBugInfo();
					if (enableIsAliveProbe) {
						this.probe = new V8IsAliveProbe(this);
					}
				}
			} catch (Exception e) {
				// unparsable version, ignore
			}
		}
		if (sourceMapsEnabled && isRemote) {
			// remote sessions with source maps start suspended
			suspend();
		}
	}

	@Override
	public void dispose() {
		// probe stays null unless the constructor created it.
		if (this.probe != null) {
			this.probe.dispose();
		}
		this.bpManager.dispose();
		super.dispose();
	}

	@Override
	public void terminate() {
		// V8 VM doesn't require any special action - just drop the connection
		jsVm.getJavascriptVm().detach();
	}

	@Override
	protected V8DebugEventProcessor createDebugEventProcessor() {
		// Runs inside the base constructor, while bpManager and probe are still null; only the
		// inherited scriptManager is ready.
		return new V8DebugEventProcessor(this, this.scriptManager);
	}

	/**
	 * @return a translator that leaves locations unchanged
	 */
	@Override
	protected ILocationTranslator createLocationTranslator() {
		return new NoopLocationTranslator();
	}

	@Override
	public boolean supportsHotSync() {
		return false;
	}

	@Override
	public void hotSync(IFile file) {
	}
	
	@Override
	public StandaloneVm getJavascriptVm() {
		// The cast assumes the connector produced a StandaloneVm.
		return (StandaloneVm)jsVm.getJavascriptVm();
	}

	@Override
	protected IRequestProcessor createRequestProcessor() {
		return new V8RequestProcessor(this);
	}

}
