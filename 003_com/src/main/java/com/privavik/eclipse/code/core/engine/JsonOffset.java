/*
 * Immutable line and column position with a readable toString.
 */
package com.privavik.eclipse.code.core.engine;

import java.text.MessageFormat;

public class JsonOffset {

    private final int lineNumber;
    private final int column;

    public JsonOffset(final int lineNumber, final int column) {
        this.lineNumber = lineNumber;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public int getLineNumber() {
        return lineNumber;
    }
    
    @Override
    public String toString() {
    	// Values pass through String.valueOf so MessageFormat prints plain digits; a raw int such
    	// as 1234 would get a locale grouping separator, as in 1,234.
    	return MessageFormat.format("lineNumber: {0} Column: {1}", String.valueOf(getLineNumber()), String.valueOf(getColumn()));
    }
}
