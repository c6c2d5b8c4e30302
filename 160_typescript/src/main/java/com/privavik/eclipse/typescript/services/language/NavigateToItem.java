package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.privavik.eclipse.typescript.project.ITypeScriptProject;

import java.util.List;

/**
 * A symbol that "open type" can go to, as the language service lists it.
 */
public final class NavigateToItem implements ISymbolLocation {

    private final String name;
    private final ScriptElementKind kind;
    private final List<ScriptElementKindModifier> kindModifiers;
    private final String fileName;
    private final TextSpan textSpan;
    private final String containerName;
    private final ScriptElementKind containerKind;
    private ITypeScriptProject project;

    @JsonCreator
    public NavigateToItem(@JsonProperty("name") String name, @JsonProperty("kind") String kind,
            @JsonProperty("kindModifiers") String kindModifiers, @JsonProperty("fileName") String fileName,
            @JsonProperty("textSpan") TextSpan textSpan, @JsonProperty("containerName") String containerName,
            @JsonProperty("containerKind") String containerKind) {
        this.name = name;
        this.kind = ScriptElementKind.parse(kind);
        this.kindModifiers = ScriptElementKindModifier.parseList(kindModifiers);
        this.fileName = fileName;
        this.textSpan = textSpan;
        this.containerName = containerName;
        this.containerKind = ScriptElementKind.parse(containerKind);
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

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public TextSpan getTextSpan() {
        return this.textSpan;
    }

    public String getContainerName() {
        return this.containerName;
    }

    public ScriptElementKind getContainerKind() {
        return this.containerKind;
    }

    /** The project whose language service listed the item. */
    public ITypeScriptProject getProject() {
        return this.project;
    }

    public void setProject(ITypeScriptProject project) {
        this.project = project;
    }
}
