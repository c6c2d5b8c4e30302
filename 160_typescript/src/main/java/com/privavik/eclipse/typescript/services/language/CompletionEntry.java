package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One completion that the language service offers at a position. An entry with a type comes from
 * a module that is not imported yet; applying it asks the service for the changes that add the
 * import (the module is named by moduleName).
 */
public final class CompletionEntry {

    private final String name;
    private final ScriptElementKind kind;
    private final List<ScriptElementKindModifier> kindModifiers;
    private final String sortText;
    private final String type;
    private final int relevance;
    private final String moduleName;

    @JsonCreator
    public CompletionEntry(@JsonProperty("name") String name, @JsonProperty("kind") String kind,
            @JsonProperty("kindModifiers") String kindModifiers, @JsonProperty("sortText") String sortText,
            @JsonProperty("type") String type, @JsonProperty("relevance") int relevance,
            @JsonProperty("moduleName") String moduleName) {
        this.name = name;
        this.kind = ScriptElementKind.parse(kind);
        this.kindModifiers = ScriptElementKindModifier.parseList(kindModifiers);
        this.sortText = sortText;
        this.type = type;
        this.relevance = relevance;
        this.moduleName = moduleName;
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

    public String getSortText() {
        return this.sortText;
    }

    public String getType() {
        return this.type;
    }

    public int getRelevance() {
        return this.relevance;
    }

    public String getModuleName() {
        return this.moduleName;
    }
}
