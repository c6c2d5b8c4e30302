/*
 * Launch shortcut for the CodeMixDebugType.CHROME debug type with pack id "node"; it opens the
 * editor unless constructed with false.
 */
package com.privavik.eclipse.code.debug.ui;

public class ChromeLaunchShortcut extends AbstractDebugLaunchShortcut {

	private boolean openEditor = true;
	
	public ChromeLaunchShortcut() {}
	
	public ChromeLaunchShortcut(boolean openEditor) {
		this.openEditor = openEditor;
	}
	
	@Override
	public CodeMixDebugType getType() {
		return CodeMixDebugType.CHROME;
	}

	@Override
	public String getPackID() {
		return "node";
	}

	@Override
	public boolean openEditor() {
		return openEditor;
	}
}
