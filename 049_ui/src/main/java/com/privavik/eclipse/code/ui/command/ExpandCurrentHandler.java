package com.privavik.eclipse.code.ui.command;

/**
 * Passes true to ToggleFoldingHandler; CollapseCurrentHandler passes false.
 */
public class ExpandCurrentHandler extends ToggleFoldingHandler {
	
	public ExpandCurrentHandler() {
		super(true);
	}
}
