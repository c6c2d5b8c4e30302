package com.privavik.eclipse.code.core.engine.model;

/**
 * A stack frame of a stopped thread: its name and its place in a source file (path, 1-based line
 * and column). The source is null when the frame has none.
 */
public class StackFrameHandle extends DebugHandle {
	private final String name;
	private final String source;
	private final int line;
	private final int column;

	public StackFrameHandle(String id, String processId, String name, String source, int line, int column) {
		super(id, processId);
		this.name = name;
		this.source = source;
		this.line = line;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
