// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.model;

import java.net.URI;

import org.eclipse.debug.core.model.IDebugElement;

/**
 * A script loaded in the debugged engine.
 */
public interface IScript extends IDebugElement {
	URI sourceURI();
	String source();
}
