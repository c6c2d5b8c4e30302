package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

/**
 * Chromium script reference that maps VM positions to source locations and breakpoint locations.
 */
public interface IChromiumScriptReference extends IScriptReference {

	public boolean isScriptFile();

	/**
	 * ChromiumStackFrame passes -1 for both line and column when a frame has no statement
	 * position.
	 */
	public Location getSourceLocation(long line, long column, String functionName);

	/**
	 * Gets the corresponding breakpoint location in the script, specified by its
	 * line and column.
	 */
	public ChromiumVMBreakpointLocation getBreakpointLocation(long line, long column);

}
