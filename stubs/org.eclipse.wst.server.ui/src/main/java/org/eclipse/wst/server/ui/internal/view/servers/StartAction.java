// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.view.servers;

import org.eclipse.jface.action.Action;

/** The Servers view's start action; the parts only recognise it to remove it. */
public class StartAction extends Action {
}
