package com.privavik.eclipse.code.debug.ui;

/**
 * Launch shortcut that will trigger the appropriate debug panels.
 */
public class NodeScriptLaunchShortcut extends AbstractDebugLaunchShortcut {
	@Override
	public CodeMixDebugType getType() {
		return CodeMixDebugType.NODE;
	}

	/**
	 * Must match the "node" pack ID that the Node.js settings tab uses.
	 */
	@Override
	public String getPackID() {
		return "node"; //$NON-NLS-1$
	}
}
