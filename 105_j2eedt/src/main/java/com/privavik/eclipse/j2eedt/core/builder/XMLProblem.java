package com.privavik.eclipse.j2eedt.core.builder;

/**
 * A problem found in an XML file: where it is (1-based line and column), whether it is an error
 * or a warning, and its message.
 */
public class XMLProblem {

    private final int line;
    private final int column;
    private final boolean error;
    private final String message;

    public XMLProblem(int theLine, int theColumn, boolean isError, String theMessage) {
        line = theLine;
        column = theColumn;
        error = isError;
        message = theMessage;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
