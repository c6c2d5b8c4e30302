package com.privavik.eclipse.typescript.services.language;

import java.util.ArrayList;
import java.util.List;

/**
 * The modifiers of script elements, under the names the language service gives them (a
 * comma-separated list), each with a bit flag for image overlays. Service extensions (such as
 * the Angular part) make modifiers of their own; modifiers are equal when name and flag are.
 */
public class ScriptElementKindModifier {

    private static final List<ScriptElementKindModifier> KNOWN = new ArrayList<ScriptElementKindModifier>();

    public static final ScriptElementKindModifier PUBLIC_MEMBER_MODIFIER = known("public", 0x0001);
    public static final ScriptElementKindModifier PRIVATE_MEMBER_MODIFIER = known("private", 0x0002);
    public static final ScriptElementKindModifier PROTECTED_MEMBER_MODIFIER = known("protected", 0x0004);
    public static final ScriptElementKindModifier EXPORTED_MODIFIER = known("export", 0x0008);
    public static final ScriptElementKindModifier AMBIENT_MODIFIER = known("declare", 0x0010);
    public static final ScriptElementKindModifier STATIC_MODIFIER = known("static", 0x0020);
    public static final ScriptElementKindModifier ABSTRACT_MODIFIFER = known("abstract", 0x0040);

    private final String value;
    private final int flag;

    public ScriptElementKindModifier(String value, int flag) {
        this.value = value;
        this.flag = flag;
    }

    private static ScriptElementKindModifier known(String value, int flag) {
        ScriptElementKindModifier modifier = new ScriptElementKindModifier(value, flag);
        KNOWN.add(modifier);
        return modifier;
    }

    public static ScriptElementKindModifier[] values() {
        return KNOWN.toArray(new ScriptElementKindModifier[KNOWN.size()]);
    }

    public String getValue() {
        return this.value;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScriptElementKindModifier && flag == ((ScriptElementKindModifier) obj).flag
                && String.valueOf(value).equals(String.valueOf(((ScriptElementKindModifier) obj).value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(value).hashCode() * 31 + flag;
    }

    @Override
    public String toString() {
        return value;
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
