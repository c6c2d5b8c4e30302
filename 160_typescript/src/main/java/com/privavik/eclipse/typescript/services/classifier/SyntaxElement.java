package com.privavik.eclipse.typescript.services.classifier;

/**
 * Text elements that the editor colours besides the language service's classifications, each
 * with its preference keys (colour "R,G,B", style bits, extra style bits, enabled).
 */
public enum SyntaxElement {
    TODO, SPECIAL_KEYWORD, BRACKET;

    private String getKey() {
        return "syntaxColoring." + name().toLowerCase();
    }

    public String getColorKey() {
        return getKey() + ".color";
    }

    public String getStyleKey() {
        return getKey() + ".style";
    }

    public String getExtraStyleKey() {
        return getKey() + ".extraStyle";
    }

    public String getEnabledKey() {
        return getKey() + ".enabled";
    }
}
