/*
 * Holds a fixed script position: a script reference, a line, a column and an optional function
 * name. Equality and hashing use only the line and the script, so two locations on the same line
 * with different columns or function names are equal and hash alike.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

/**
 * Implements location information for Chromium.
 */
public class ChromiumLocation extends ChromiumMirrorBase implements
		Location {

	private String functionName;
	/**
	 * Stored as a long; it is -1 when ChromiumScriptReference.getSourceLocation was given a line
	 * below 1.
	 */
	private long lineNo;
	private long column;
	private IChromiumScriptReference script;

	public ChromiumLocation(ChromiumVirtualMachine machine, IChromiumScriptReference script, long lineNo, long column, String functionName) {
		super(machine);
		this.lineNo = lineNo;
		this.column = column;
		this.functionName = functionName;
		this.script = script;
	}

	public IChromiumScriptReference scriptReference() {
		return this.script;
	}

	public int lineNumber() {
		// Narrows the line to an int, so values outside the int range would wrap.
		return (int) this.lineNo;
	}
	
	public long columnNumber() {
		return column;
	}

	public String functionName() {
		return this.functionName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChromiumLocation))
			return false;
		ChromiumLocation loc = (ChromiumLocation)obj;
		if (this.lineNo != loc.lineNo)
			return false;
		return this.script.equals(loc.script);
	}

	@Override
	public int hashCode() {
		// Folds the long line into an int the way Long.hashCode does, then adds the script's hash;
		// this matches equals, which compares the same two fields.
		return 31 * (int) (this.lineNo ^ (this.lineNo >>> 32)) + this.script.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("WipLocation: "); //$NON-NLS-1$ 
		buffer.append("[script - ").append(script.sourceURI()).append("] ");
		buffer.append("[function - ").append(this.functionName).append("] ");
		buffer.append("[line - ").append(this.lineNo).append("] ");
		buffer.append("[column - ").append(this.column).append("]");
		return buffer.toString();
	}

}
