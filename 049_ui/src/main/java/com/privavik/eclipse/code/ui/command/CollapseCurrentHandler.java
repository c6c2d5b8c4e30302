package com.privavik.eclipse.code.ui.command;

/**
 * Passes false to ToggleFoldingHandler; ExpandCurrentHandler passes true.
 */
public class CollapseCurrentHandler extends ToggleFoldingHandler {
	
	public CollapseCurrentHandler() {
		super(false);
	}
}
