package com.privavik.eclipse.code.ui.command;

/**
 * Expands all folds by passing true, the expand setting, to ToggleAllFoldsHandler.
 */
public class ExpandAllFoldsHandler extends ToggleAllFoldsHandler {

	public ExpandAllFoldsHandler() {
		super(true);
	}
	
}
