package com.privavik.eclipse.typescript.services.classifier;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The token classes of the language service's classifier, each with its default colour ("R,G,B")
 * and style bits (SWT.BOLD = 1, SWT.ITALIC = 2) under the keys "syntaxColoring.&lt;name&gt;.*".
 */
public enum ClassificationType {
    COMMENT("63,127,95", 0),
    IDENTIFIER("0,0,0", 0),
    KEYWORD("127,0,85", 1),
    NUMBER_LITERAL("0,0,0", 0),
    OPERATOR("0,0,0", 0),
    STRING_LITERAL("42,0,255", 0),
    REGEXP_LITERAL("42,0,255", 0),
    PUNCTUATION("0,0,0", 0);

    private final String color;
    private final int style;

    private ClassificationType(String color, int style) {
        this.color = color;
        this.style = style;
    }

    public void initDefaults(IPreferenceStore store) {
        String key = "syntaxColoring." + name().toLowerCase();
        store.setDefault(key + ".color", this.color);
        store.setDefault(key + ".style", this.style);
        store.setDefault(key + ".extraStyle", 0);
        store.setDefault(key + ".enabled", true);
    }
}
