/*
 * Ties each debugger kind to its launch configuration type id string and maps an id back to its
 * constant through fromType.
 */
package com.privavik.eclipse.code.debug.ui;

import java.util.stream.IntStream;

public enum CodeMixDebugType {
	PHP("com.privavik.eclipse.code.debug.php.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	PHP_XDEBUG("com.privavik.eclipse.code.debug.php.xdebug.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	PYTHON("com.privavik.eclipse.code.debug.python.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	NODE("com.privavik.eclipse.code.debug.node.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	CODEMIX("com.privavik.eclipse.code.debug.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	CHROME("com.privavik.eclipse.code.debug.chrome.codeMixLaunchConfigurationType"), //$NON-NLS-1$
	GO("com.privavik.eclipse.code.debug.go.codeMixLaunchConfigurationType") //$NON-NLS-1$
	;
	/**
	 * The launch configuration type id that getId returns and fromType compares against.
	 */
	private String debugType;

	CodeMixDebugType(String type) {
		this.debugType = type;
	}

	/**
	 * Compares type against every id by exact equals, e.g. the Go id gives GO.
	 */
	public static CodeMixDebugType fromType(String type) {
		CodeMixDebugType[] allValues = values();
		CodeMixDebugType[] values = IntStream.range(0, allValues.length)
			.filter(index -> allValues[index].debugType.equals(type))
			.mapToObj(index -> allValues[index])
			.toArray(length -> new CodeMixDebugType[length]);
		// A length other than 1 covers both no match and an id shared by several constants, and
		// either yields null.
		if (values == null || values.length != 1) {
			return null;
		}
		return values[0];
	}

	public String getId() {
		return debugType;
	}
}
