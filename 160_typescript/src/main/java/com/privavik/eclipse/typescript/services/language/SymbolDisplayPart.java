package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One part of a symbol's display text.
 */
public final class SymbolDisplayPart {

    private final String text;
    private final SymbolDisplayPartKind kind;

    @JsonCreator
    public SymbolDisplayPart(@JsonProperty("text") String text, @JsonProperty("kind") String kind) {
        this.text = text;
        this.kind = SymbolDisplayPartKind.parse(kind);
    }

    public String getText() {
        return this.text;
    }

    public SymbolDisplayPartKind getKind() {
        return this.kind;
    }

    /** The texts of the parts one after another; empty for none. */
    static String join(java.util.List<SymbolDisplayPart> parts) {
        StringBuilder text = new StringBuilder();
        if (parts != null) {
            for (SymbolDisplayPart part : parts) {
                text.append(part.getText());
            }
        }
        return text.toString();
    }
}
