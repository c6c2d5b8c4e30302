package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The kinds of the parts of a symbol's display text, under the language service's names
 * (for example "className", "lineBreak").
 */
public enum SymbolDisplayPartKind {
    ALIAS_NAME, CLASS_NAME, ENUM_NAME, FIELD_NAME, INTERFACE_NAME, KEYWORD, LINE_BREAK, NUMERIC_LITERAL,
    STRING_LITERAL, LOCAL_NAME, METHOD_NAME, MODULE_NAME, OPERATOR, PARAMETER_NAME, PROPERTY_NAME,
    PUNCTUATION, SPACE, TEXT, TYPE_PARAMETER_NAME, ENUM_MEMBER_NAME, FUNCTION_NAME, REGULAR_EXPRESSION_LITERAL,
    LABEL_NAME, NAMESPACE_NAME, UNKNOWN;

    /** "className" gives CLASS_NAME; an unknown name gives UNKNOWN. */
    @JsonCreator
    public static SymbolDisplayPartKind parse(String value) {
        StringBuilder name = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isUpperCase(c)) {
                name.append('_');
            }
            name.append(Character.toUpperCase(c));
        }
        try {
            return valueOf(name.toString());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
