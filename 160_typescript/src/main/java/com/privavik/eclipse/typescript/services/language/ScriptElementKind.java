package com.privavik.eclipse.typescript.services.language;

/**
 * The kinds of script elements, under the names the language service gives them. ERROR and
 * WARNING name no element: hovers use them for their problem images.
 */
public enum ScriptElementKind {
    UNKNOWN(""),
    WARNING("warning"),
    ERROR("error"),
    KEYWORD("keyword"),
    SCRIPT_ELEMENT("script"),
    MODULE_ELEMENT("module"),
    CLASS_ELEMENT("class"),
    LOCAL_CLASS_ELEMENT("local class"),
    INTERFACE_ELEMENT("interface"),
    TYPE_ELEMENT("type"),
    ENUM_ELEMENT("enum"),
    ENUM_MEMBER_ELEMENT("enum member"),
    VARIABLE_ELEMENT("var"),
    LOCAL_VARIABLE_ELEMENT("local var"),
    FUNCTION_ELEMENT("function"),
    LOCAL_FUNCTION_ELEMENT("local function"),
    MEMBER_FUNCTION_ELEMENT("method"),
    MEMBER_GET_ACCESSOR_ELEMENT("getter"),
    MEMBER_SET_ACCESSOR_ELEMENT("setter"),
    MEMBER_VARIABLE_ELEMENT("property"),
    CONSTRUCTOR_IMPLEMENTATION_ELEMENT("constructor"),
    CALL_SIGNATURE_ELEMENT("call"),
    INDEX_SIGNATURE_ELEMENT("index"),
    CONSTRUCT_SIGNATURE_ELEMENT("construct"),
    PARAMETER_ELEMENT("parameter"),
    TYPE_PARAMETER_ELEMENT("type parameter"),
    PRIMITIVE_TYPE("primitive type"),
    LABEL("label"),
    ALIAS("alias"),
    CONST_ELEMENT("const"),
    LET_ELEMENT("let"),
    DIRECTORY("directory"),
    EXTERNAL_MODULE_NAME("external module name");

    private final String value;

    private ScriptElementKind(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The kind named by the language service's string; null stays null, an unknown name gives
     * UNKNOWN.
     */
    public static ScriptElementKind parse(String value) {
        if (value == null) {
            return null;
        }
        for (ScriptElementKind kind : values()) {
            if (kind.value.equals(value)) {
                return kind;
            }
        }
        return UNKNOWN;
    }
}
