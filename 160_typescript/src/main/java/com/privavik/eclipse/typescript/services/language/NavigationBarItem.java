package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An item of a file's outline, as the language service lists it, with its child items.
 */
public final class NavigationBarItem {

    private final String text;
    private final ScriptElementKind kind;
    private final List<ScriptElementKindModifier> kindModifiers;
    private final List<TextSpan> spans;
    private final List<NavigationBarItem> childItems;
    private final String type;

    @JsonCreator
    public NavigationBarItem(@JsonProperty("text") String text, @JsonProperty("kind") String kind,
            @JsonProperty("kindModifiers") String kindModifiers, @JsonProperty("spans") List<TextSpan> spans,
            @JsonProperty("childItems") List<NavigationBarItem> childItems, @JsonProperty("type") String type) {
        this.text = text;
        this.kind = ScriptElementKind.parse(kind);
        this.kindModifiers = ScriptElementKindModifier.parseList(kindModifiers);
        this.spans = spans;
        this.childItems = childItems;
        this.type = type;
    }

    /** The item's type, as the outline shows it after the name; may be null. */
    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public ScriptElementKind getKind() {
        return this.kind;
    }

    public List<ScriptElementKindModifier> getKindModifiers() {
        return this.kindModifiers;
    }

    public List<TextSpan> getSpans() {
        return this.spans;
    }

    public List<NavigationBarItem> getChildItems() {
        return this.childItems;
    }
}
