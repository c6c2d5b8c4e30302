/*
 * Converts line numbers between workspace source files and VM scripts; scriptChanged tells
 * implementations to discard per-script mappings.
 */
package com.privavik.eclipse.javascript.debug.core.breakpoints;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

public interface ILocationTranslator {
	public int workspaceSourceToVm(ScriptReference script, int vmLineNumber);
	public int vmToWorkspaceSource(ScriptReference script, int vmLineNumber);
	public void scriptChanged(ScriptReference script);
}
