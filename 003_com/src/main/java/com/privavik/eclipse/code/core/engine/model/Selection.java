/*
 * Immutable editor selection: the selectionStart pair is the anchor and the position pair is where
 * the cursor sits, so the anchor may lie after the position. Equality and hashing compare all four
 * ints and require the exact same class. Range.asSelectedFromStart and asSelectedFromEnd build
 * these.
 */
package com.privavik.eclipse.code.core.engine.model;

/**
 * A selection in the editor. This interface is suitable for serialization.
 */
public class Selection extends IApiBase.Top {

	public final int selectionStartLineNumber;
	public final  int selectionStartColumn;
	public final  int positionLineNumber;
	public final  int positionColumn;

	public Selection(int selectionStartLineNumber, int selectionStartColumn, int positionLineNumber, int positionColumn) {
		this.selectionStartLineNumber = selectionStartLineNumber;
		this.selectionStartColumn = selectionStartColumn;
		this.positionLineNumber = positionLineNumber;
		this.positionColumn = positionColumn;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds 31 through all four values with int overflow; Selection(0, 0, 0, 0) hashes to 31
		// to the fourth power, 923521.
		result = prime * result + positionColumn;
		result = prime * result + positionLineNumber;
		result = prime * result + selectionStartColumn;
		result = prime * result + selectionStartLineNumber;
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
		Selection other = (Selection) obj;
		if (positionColumn != other.positionColumn)
			return false;
		if (positionLineNumber != other.positionLineNumber)
			return false;
		if (selectionStartColumn != other.selectionStartColumn)
			return false;
		if (selectionStartLineNumber != other.selectionStartLineNumber)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints position before anchor, so new Selection(1, 2, 3, 4) shows as "{3:4 1:2}".
		return new StringBuilder().append("{").append(positionLineNumber).append(":").append(positionColumn)
				.append(" ").append(selectionStartLineNumber).append(":").append(selectionStartColumn).append("}")
				.toString();
	}

}
