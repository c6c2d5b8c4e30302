package com.privavik.eclipse.javascript.debug.core.breakpoints;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

/**
 * Location translator that leaves line numbers unchanged.
 */
public class NoopLocationTranslator implements ILocationTranslator {
	
	/**
	 * Nothing is cached, so there is nothing to drop.
	 */
	public void scriptChanged(ScriptReference script) {
	}

	/**
	 * Translate a line in a source file to a line in a VM script.
	 * @param script  The script to translate the line into the script's context.
	 * @param lineNumber  The line number in resource's source.
	 * @return The line number in the script.
	 */
	public int workspaceSourceToVm(ScriptReference script, int lineNumber) {
		// Identity in both directions, so this translator never returns -1.
		return lineNumber;
	}
	
	
	/**
	 * Translate a line in a VM script to a line in a source file.
	 * @param script  The script in the VM.
	 * @param lineNumber  The line number in the script.
	 * @return The line in the source file.
	 */
	public int vmToWorkspaceSource(ScriptReference script, int lineNumber) {
		return lineNumber;
	}

}
