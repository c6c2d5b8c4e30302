package com.privavik.eclipse.webdesigner3.palette;

import org.eclipse.gef.Tool;
import org.eclipse.jface.action.IAction;

/**
 * The tool of an ActionPaletteEntry: activating it (the user picks the entry in the palette) runs the
 * entry's action, when the action is enabled.
 */
public class InvokeActionTool implements Tool {
	private final IAction action;

	public InvokeActionTool(IAction action) {
		this.action = action;
	}

	public void activate() {
		if (action.isEnabled())
			action.run();
	}
}
