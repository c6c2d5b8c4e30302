/* Stand-in for the dynamic languages toolkit core, which no registry serves: a problem with its severity and column. */
package org.eclipse.dltk.compiler.problem;

public class DefaultProblem implements IProblem {
	private final String message;
	private final boolean error;
	private final int sourceStart;
	private final int sourceEnd;
	private final int line;
	private final int column;

	public DefaultProblem(String message, boolean error, int sourceStart, int sourceEnd, int line, int column) {
		this.message = message;
		this.error = error;
		this.sourceStart = sourceStart;
		this.sourceEnd = sourceEnd;
		this.line = line;
		this.column = column;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getSourceStart() {
		return sourceStart;
	}

	@Override
	public int getSourceEnd() {
		return sourceEnd;
	}

	@Override
	public int getSourceLineNumber() {
		return line;
	}

	/** 0-based column of the problem's start, negative when unknown. */
	public int getColumn() {
		return column;
	}

	public boolean isError() {
		return error;
	}

	public boolean isWarning() {
		return !error;
	}
}
