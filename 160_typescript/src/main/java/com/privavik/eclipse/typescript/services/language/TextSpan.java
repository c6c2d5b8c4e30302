package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A range of text in a file: its start offset and its length, as the language service sends it.
 */
public final class TextSpan {

    private final int start;
    private final int length;

    @JsonCreator
    public TextSpan(@JsonProperty("start") int start, @JsonProperty("length") int length) {
        this.start = start;
        this.length = length;
    }

    public int getStart() {
        return this.start;
    }

    public int getLength() {
        return this.length;
    }

    @Override
    public String toString() {
        return "TextSpan[start=" + this.start + ", length=" + this.length + "]";
    }
}
