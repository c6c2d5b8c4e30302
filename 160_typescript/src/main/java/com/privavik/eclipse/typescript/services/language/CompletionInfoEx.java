package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The completions at a position with what the service tells of the place: a global completion, a
 * member completion, a location where a new identifier may be typed, and whether the list is
 * complete (false when the service cut it short).
 */
public final class CompletionInfoEx {

    private final List<CompletionEntry> entries;
    private final boolean globalCompletion;
    private final boolean memberCompletion;
    private final boolean newIdentifierLocation;
    private final boolean complete;

    @JsonCreator
    public CompletionInfoEx(@JsonProperty("entries") List<CompletionEntry> entries,
            @JsonProperty("isGlobalCompletion") boolean globalCompletion,
            @JsonProperty("isMemberCompletion") boolean memberCompletion,
            @JsonProperty("isNewIdentifierLocation") boolean newIdentifierLocation,
            @JsonProperty("isComplete") boolean complete) {
        this.entries = entries;
        this.globalCompletion = globalCompletion;
        this.memberCompletion = memberCompletion;
        this.newIdentifierLocation = newIdentifierLocation;
        this.complete = complete;
    }

    public List<CompletionEntry> getEntries() {
        return this.entries;
    }

    public boolean isGlobalCompletion() {
        return this.globalCompletion;
    }

    public boolean isMemberCompletion() {
        return this.memberCompletion;
    }

    public boolean isNewIdentifierLocation() {
        return this.newIdentifierLocation;
    }

    public boolean isComplete() {
        return this.complete;
    }
}
