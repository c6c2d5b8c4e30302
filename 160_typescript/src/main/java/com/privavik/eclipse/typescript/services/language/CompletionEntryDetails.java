package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The details of one completion entry: its signature as display parts and its documentation.
 */
public final class CompletionEntryDetails {

    private final String name;
    private final ScriptElementKind kind;
    private final List<ScriptElementKindModifier> kindModifiers;
    private final List<SymbolDisplayPart> displayParts;
    private final List<SymbolDisplayPart> documentation;

    @JsonCreator
    public CompletionEntryDetails(@JsonProperty("name") String name, @JsonProperty("kind") String kind,
            @JsonProperty("kindModifiers") String kindModifiers,
            @JsonProperty("displayParts") List<SymbolDisplayPart> displayParts,
            @JsonProperty("documentation") List<SymbolDisplayPart> documentation) {
        this.name = name;
        this.kind = ScriptElementKind.parse(kind);
        this.kindModifiers = ScriptElementKindModifier.parseList(kindModifiers);
        this.displayParts = displayParts;
        this.documentation = documentation;
    }

    public String getName() {
        return this.name;
    }

    public ScriptElementKind getKind() {
        return this.kind;
    }

    public List<ScriptElementKindModifier> getKindModifiers() {
        return this.kindModifiers;
    }

    public List<SymbolDisplayPart> getDisplayParts() {
        return this.displayParts;
    }

    /** The documentation parts joined into one text; empty when there is none. */
    public String getDocumentationText() {
        return SymbolDisplayPart.join(this.documentation);
    }
}
