/*
 * Launch shortcut that pairs the PHP debug type with the "php" pack ID.
 */
package com.privavik.eclipse.code.debug.ui;

/**
 * Launch PHP through launch shortcut
 * 
 */
public class PHPScriptLaunchShortcut extends AbstractDebugLaunchShortcut {

	@Override
	public CodeMixDebugType getType() {
		return CodeMixDebugType.PHP;
	}

	@Override
	public String getPackID() {
		return "php";
	}

}
