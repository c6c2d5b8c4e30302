package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What the language service tells of the symbol at a position: its kind, its signature as display
 * parts and its documentation.
 */
public final class QuickInfo {

    private final ScriptElementKind kind;
    private final List<ScriptElementKindModifier> kindModifiers;
    private final TextSpan textSpan;
    private final List<SymbolDisplayPart> displayParts;
    private final List<SymbolDisplayPart> documentation;

    @JsonCreator
    public QuickInfo(@JsonProperty("kind") String kind, @JsonProperty("kindModifiers") String kindModifiers,
            @JsonProperty("textSpan") TextSpan textSpan, @JsonProperty("displayParts") List<SymbolDisplayPart> displayParts,
            @JsonProperty("documentation") List<SymbolDisplayPart> documentation) {
        this.kind = ScriptElementKind.parse(kind);
        this.kindModifiers = ScriptElementKindModifier.parseList(kindModifiers);
        this.textSpan = textSpan;
        this.displayParts = displayParts;
        this.documentation = documentation;
    }

    public ScriptElementKind getKind() {
        return this.kind;
    }

    public List<ScriptElementKindModifier> getKindModifiers() {
        return this.kindModifiers;
    }

    public TextSpan getTextSpan() {
        return this.textSpan;
    }

    public List<SymbolDisplayPart> getDisplayParts() {
        return this.displayParts;
    }

    /** The documentation parts joined into one text; empty when there is none. */
    public String getDocumentationText() {
        return SymbolDisplayPart.join(this.documentation);
    }
}
