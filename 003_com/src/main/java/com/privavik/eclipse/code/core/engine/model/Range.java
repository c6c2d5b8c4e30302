/*
 * An editor range of four ints, start and end line and column, made from raw values or from two
 * LineColumnPositions. Equality and hashing compare all four values and demand the exact same
 * class, so a subclass such as ProblemMarker never equals a plain Range. It converts to a
 * Selection anchored at either end.
 */
package com.privavik.eclipse.code.core.engine.model;

/**
 * A range in an editor. This interface is suitable for serialization.
 */
public class Range extends IApiBase.Top {

	private int startColumn;
	private int startLineNumber;
	private int endColumn;
	private int endLineNumber;

	public Range(int startColumn, int startLineNumber, int endColumn, int endLineNumber) {
		this.startColumn = startColumn;
		this.startLineNumber = startLineNumber;
		this.endColumn = endColumn;
		this.endLineNumber = endLineNumber;
	}
	
	public Range(LineColumnPosition start ,LineColumnPosition end) {
		this.startColumn = start.getColumn();
		this.startLineNumber = start.getLine();
		this.endColumn = end.getColumn();
		this.endLineNumber = end.getLine();
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getStartLineNumber() {
		return startLineNumber;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public int getEndLineNumber() {
		return endLineNumber;
	}

	@Override
	public String toString() {
		// Prints line before column, so Range(5, 2, 9, 4) shows as "[2, 5 : 4, 9]".
		return new StringBuilder().append("[").append(startLineNumber).append(", ").append(startColumn).append(" : ")
				.append(endLineNumber).append(", ").append(endColumn).append("]").toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + endColumn;
		result = prime * result + endLineNumber;
		result = prime * result + startColumn;
		result = prime * result + startLineNumber;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Range other = (Range) obj;
		if (endColumn != other.endColumn)
			return false;
		if (endLineNumber != other.endLineNumber)
			return false;
		if (startColumn != other.startColumn)
			return false;
		if (startLineNumber != other.startLineNumber)
			return false;
		return true;
	}

	public LineColumnPosition start() {
		return new LineColumnPosition(startColumn, startLineNumber);
	}

	public LineColumnPosition end() {
		return new LineColumnPosition(endColumn,endLineNumber);
	}

	public Selection asSelectedFromEnd() {
		return new Selection(endLineNumber, endColumn, startLineNumber, startColumn);
	}
	public Selection asSelectedFromStart() {
		return new Selection(startLineNumber, startColumn, endLineNumber, endColumn);
	}

}
