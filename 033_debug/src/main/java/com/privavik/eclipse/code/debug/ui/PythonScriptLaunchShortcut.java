/*
 * Launch shortcut for the PYTHON debug type, linked to the "python" pack ID.
 */
package com.privavik.eclipse.code.debug.ui;

public class PythonScriptLaunchShortcut extends AbstractDebugLaunchShortcut {

	@Override
	public CodeMixDebugType getType() {
		return CodeMixDebugType.PYTHON;
	}

	@Override
	public String getPackID() {
		return "python";
	}

}
