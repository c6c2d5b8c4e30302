// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core.model;

import org.chromium.sdk.wip.WipBackend;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Opens debugger connections. The protocol clients are not part of this stand-in, so every
 * connection attempt fails with a CoreException that says so.
 */
public class JavascriptVmEmbedderFactory {

	public static JavascriptVmEmbedder.ConnectionToRemote connectToStandalone(String host, int port,
			NamedConnectionLoggerFactory connectionLoggerFactory) throws CoreException {
		throw unavailable("V8 debugger protocol", host, port);
	}

	public static JavascriptVmEmbedder.ConnectionToRemote connectToWipBrowser(String host, int port,
			WipBackend backend, NamedConnectionLoggerFactory browserLoggerFactory,
			NamedConnectionLoggerFactory tabLoggerFactory, WipTabSelector tabSelector) throws CoreException {
		throw unavailable("WebKit remote debugging protocol", host, port);
	}

	private static CoreException unavailable(String protocol, String host, int port) {
		return new CoreException(new Status(IStatus.ERROR, "org.chromium.debug.core",
				"Cannot connect to " + host + ":" + port + ": no " + protocol + " client is installed"));
	}
}
