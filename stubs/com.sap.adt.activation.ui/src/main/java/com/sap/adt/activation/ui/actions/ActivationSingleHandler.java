/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; activating an object is the server's work, so this handler does nothing. */
package com.sap.adt.activation.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class ActivationSingleHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {
		return null;
	}
}
