package com.privavik.eclipse.code.ui.command;

/**
 * Collapses all folds by passing false, the collapse setting, to ToggleAllFoldsHandler.
 */
public class CollapseAllFoldsHandler extends ToggleAllFoldsHandler {

	public CollapseAllFoldsHandler() {
		super(false);
	}
}
