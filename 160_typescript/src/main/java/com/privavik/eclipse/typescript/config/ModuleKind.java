package com.privavik.eclipse.typescript.config;

import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The module code that the compiler generates, by its tsconfig name and the number the compiler
 * stores. ES6 and ES2015 share a value; ESNext needs TypeScript 2.4.
 */
public enum ModuleKind {
    NONE("None", 0, TypeScriptVersion.V1_8_10),
    COMMONSJS("CommonJS", 1, TypeScriptVersion.V1_8_10),
    AMD("AMD", 2, TypeScriptVersion.V1_8_10),
    UMD("UMD", 3, TypeScriptVersion.V1_8_10),
    SYSTEM("System", 4, TypeScriptVersion.V1_8_10),
    ES6("ES6", 5, TypeScriptVersion.V1_8_10),
    ES2015("ES2015", 5, TypeScriptVersion.V1_8_10),
    ESNEXT("ESNext", 6, TypeScriptVersion.V2_4_0);

    private final String name;
    private final int value;
    private final TypeScriptVersion fromVersion;

    private ModuleKind(String name, int value, TypeScriptVersion fromVersion) {
        this.name = name;
        this.value = value;
        this.fromVersion = fromVersion;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    /** The first constant with the value; NONE when none has it. */
    public static ModuleKind byValue(int value) {
        for (ModuleKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        return NONE;
    }

    /** Case-insensitive; NONE for a null or unknown name. */
    public static ModuleKind byName(String name) {
        for (ModuleKind kind : values()) {
            if (kind.name.equalsIgnoreCase(name)) {
                return kind;
            }
        }
        return NONE;
    }

    private static List<ModuleKind> getModuleKinds(TypeScriptVersion version) {
        List<ModuleKind> result = new ArrayList<>();
        for (ModuleKind kind : values()) {
            if (kind.fromVersion.ordinal() <= version.ordinal()) {
                result.add(kind);
            }
        }
        return result;
    }

    public static String[] getNames(TypeScriptVersion version) {
        List<String> names = new ArrayList<>();
        for (ModuleKind kind : getModuleKinds(version)) {
            names.add(kind.name);
        }
        return names.toArray(new String[names.size()]);
    }

    /** Index-aligned with getNames for the same version. */
    public static int[] getValues(TypeScriptVersion version) {
        List<Integer> values = new ArrayList<>();
        for (ModuleKind kind : getModuleKinds(version)) {
            values.add(kind.value);
        }
        return ArrayUtils.toPrimitive(values.toArray(new Integer[values.size()]));
    }
}
