package com.privavik.eclipse.typescript.config;

/**
 * How the compiler resolves module names, by its tsconfig name and the number the compiler
 * stores.
 */
public enum ModuleResolutionKind {
    CLASSIC("Classic", 1),
    NODE_JS("Node", 2);

    private final String name;
    private final int value;

    private ModuleResolutionKind(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    /** CLASSIC for an unknown value. */
    public static ModuleResolutionKind byValue(int value) {
        for (ModuleResolutionKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        return CLASSIC;
    }

    /** Case-insensitive; CLASSIC for a null or unknown name. */
    public static ModuleResolutionKind byName(String name) {
        for (ModuleResolutionKind kind : values()) {
            if (kind.name.equalsIgnoreCase(name)) {
                return kind;
            }
        }
        return CLASSIC;
    }

    public static String[] getNames() {
        String[] names = new String[values().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = values()[i].name;
        }
        return names;
    }

    public static int[] getValues() {
        int[] result = new int[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values()[i].value;
        }
        return result;
    }
}
