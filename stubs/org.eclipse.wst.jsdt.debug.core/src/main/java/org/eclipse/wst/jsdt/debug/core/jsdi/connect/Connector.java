// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.connect;

/**
 * A way to reach a JavaScript engine, registered under an id.
 */
public interface Connector {
	String id();
}
