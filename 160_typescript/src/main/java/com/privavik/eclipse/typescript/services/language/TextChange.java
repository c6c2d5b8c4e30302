package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A text edit: the span it replaces and the text that takes its place.
 */
public final class TextChange {

    private final TextSpan span;
    private final String newText;

    @JsonCreator
    public TextChange(@JsonProperty("span") TextSpan span, @JsonProperty("newText") String newText) {
        this.span = span;
        this.newText = newText;
    }

    public TextSpan getSpan() {
        return this.span;
    }

    public String getNewText() {
        return this.newText;
    }
}
