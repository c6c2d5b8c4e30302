package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A place where a symbol is named, as the language service reports the references or the rename
 * locations of a symbol: the file, the span of the name, and (for references) the line number and
 * the text of the line that holds it.
 */
public final class ReferenceEntry implements ISymbolLocation {

    private final String fileName;
    private final TextSpan textSpan;
    private final int lineNumber;
    private final String lineText;

    @JsonCreator
    public ReferenceEntry(@JsonProperty("fileName") String fileName, @JsonProperty("textSpan") TextSpan textSpan,
            @JsonProperty("lineNumber") int lineNumber, @JsonProperty("lineText") String lineText) {
        this.fileName = fileName;
        this.textSpan = textSpan;
        this.lineNumber = lineNumber;
        this.lineText = lineText;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public TextSpan getTextSpan() {
        return this.textSpan;
    }

    /** The number (from 1) of the line that holds the reference. */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /** The text of that line; may be null. */
    public String getLineText() {
        return this.lineText;
    }
}
