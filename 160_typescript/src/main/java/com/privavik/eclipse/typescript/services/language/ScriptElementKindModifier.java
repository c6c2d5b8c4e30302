package com.privavik.eclipse.typescript.services.language;

import java.util.ArrayList;
import java.util.List;

/**
 * The modifiers of script elements, under the names the language service gives them (a
 * comma-separated list), each with a bit flag for image overlays.
 */
public enum ScriptElementKindModifier {
    PUBLIC_MEMBER_MODIFIER("public"),
    PRIVATE_MEMBER_MODIFIER("private"),
    PROTECTED_MEMBER_MODIFIER("protected"),
    EXPORTED_MODIFIER("export"),
    AMBIENT_MODIFIER("declare"),
    STATIC_MODIFIER("static"),
    ABSTRACT_MODIFIFER("abstract");

    private final String value;

    private ScriptElementKindModifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public int getFlag() {
        return 1 << ordinal();
    }

    public static ScriptElementKindModifier parse(String value) {
        for (ScriptElementKindModifier modifier : values()) {
            if (modifier.value.equals(value)) {
                return modifier;
            }
        }
        return null;
    }

    /**
     * The modifiers of a comma-separated list; unknown names are skipped.
     */
    public static List<ScriptElementKindModifier> parseList(String kindModifiers) {
        List<ScriptElementKindModifier> result = new ArrayList<ScriptElementKindModifier>();
        if (kindModifiers != null) {
            for (String name : kindModifiers.split(",")) {
                ScriptElementKindModifier modifier = parse(name.trim());
                if (modifier != null) {
                    result.add(modifier);
                }
            }
        }
        return result;
    }
}
