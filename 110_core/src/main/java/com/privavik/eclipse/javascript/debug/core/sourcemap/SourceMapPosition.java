/*
 * Result of a source map lookup: a line and column, plus a source name and a symbol name, either
 * of which may be null.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap;

public class SourceMapPosition {
	
	private long line;
	private long column;
	private String source;
	private String name;
	
	public SourceMapPosition(long line, long column, String source, String name) {
		this.line = line;
		this.column = column;
		this.source = source;
		this.name = name;
	}
	
	public long getLine() {
		return line;
	}
	
	public long getColumn() {
		return column;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getName() {
		return name;
	}

}
