/*
 * A toolbar toggle that reuses the debug UI's standard-out label, help context and image, and ties
 * itself to the per-console "open on output" preference through its key.
 */
package com.privavik.eclipse.code.ui.console;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.views.console.ConsoleMessages;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;

public class ShowStandardOutAction extends ShowWhenContentChangesAction {

	public ShowStandardOutAction(IConsole console) {
		super(ConsoleMessages.ShowStandardOutAction_0, console);
		// The console name is part of the id, so each console's toolbar action gets its own id.
		setId(DebugUIPlugin.getUniqueIdentifier() + ".ShowWhenStdoutChangesAction." + console.getName()); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "org.eclipse.debug.ui.show_stdout_action_context");
		setImageDescriptor(DebugUITools.getImageDescriptor("IMG_ELCL_STANDARD_OUT"));
	}
	
  @Override
  protected String getKey() {
    // This is the same key that AbstractMessageConsole reads in createPage and watches in
    // propertyChange, for example "DEBUG.consoleOpenOnOut.Go".
    return new StringBuilder("DEBUG.consoleOpenOnOut.").append(this.console.getName()).toString();
  }
}
