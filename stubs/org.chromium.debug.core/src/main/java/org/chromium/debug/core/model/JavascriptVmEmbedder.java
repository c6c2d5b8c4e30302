// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core.model;

import org.chromium.sdk.DebugEventListener;
import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.runtime.CoreException;

/** A JavaScript VM together with what embeds it (browser tab, standalone process). */
public interface JavascriptVmEmbedder {
	JavascriptVm getJavascriptVm();

	String getTargetName();

	String getThreadName();

	/** Told when the embedder reloads or goes away. */
	interface Listener {
		void reset();

		void closed();
	}

	/** Attaches to the chosen VM. */
	interface VmConnector {
		JavascriptVmEmbedder attach(Listener embedderListener, DebugEventListener debugEventListener)
				throws CoreException;
	}

	/** A connection to a remote debugger end; selectVm returns null when the user cancels. */
	interface ConnectionToRemote {
		VmConnector selectVm() throws CoreException;

		void disposeConnection();
	}
}
