// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.view.servers;

/** A module shown under a server in the Servers view; the parts only recognise it. */
public class ModuleServer {
}
