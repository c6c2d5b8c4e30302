package com.privavik.eclipse.typescript.services.language;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of script elements, under the names the language service gives them. ERROR and
 * WARNING name no element: hovers use them for their problem images. Service extensions (such
 * as the Angular part) make kinds of their own; kinds are equal when their values are.
 */
public class ScriptElementKind {

    private static final List<ScriptElementKind> KNOWN = new ArrayList<ScriptElementKind>();

    public static final ScriptElementKind UNKNOWN = known("");
    public static final ScriptElementKind WARNING = known("warning");
    public static final ScriptElementKind ERROR = known("error");
    public static final ScriptElementKind KEYWORD = known("keyword");
    public static final ScriptElementKind SCRIPT_ELEMENT = known("script");
    public static final ScriptElementKind MODULE_ELEMENT = known("module");
    public static final ScriptElementKind CLASS_ELEMENT = known("class");
    public static final ScriptElementKind LOCAL_CLASS_ELEMENT = known("local class");
    public static final ScriptElementKind INTERFACE_ELEMENT = known("interface");
    public static final ScriptElementKind TYPE_ELEMENT = known("type");
    public static final ScriptElementKind ENUM_ELEMENT = known("enum");
    public static final ScriptElementKind ENUM_MEMBER_ELEMENT = known("enum member");
    public static final ScriptElementKind VARIABLE_ELEMENT = known("var");
    public static final ScriptElementKind LOCAL_VARIABLE_ELEMENT = known("local var");
    public static final ScriptElementKind FUNCTION_ELEMENT = known("function");
    public static final ScriptElementKind LOCAL_FUNCTION_ELEMENT = known("local function");
    public static final ScriptElementKind MEMBER_FUNCTION_ELEMENT = known("method");
    public static final ScriptElementKind MEMBER_GET_ACCESSOR_ELEMENT = known("getter");
    public static final ScriptElementKind MEMBER_SET_ACCESSOR_ELEMENT = known("setter");
    public static final ScriptElementKind MEMBER_VARIABLE_ELEMENT = known("property");
    public static final ScriptElementKind CONSTRUCTOR_IMPLEMENTATION_ELEMENT = known("constructor");
    public static final ScriptElementKind CALL_SIGNATURE_ELEMENT = known("call");
    public static final ScriptElementKind INDEX_SIGNATURE_ELEMENT = known("index");
    public static final ScriptElementKind CONSTRUCT_SIGNATURE_ELEMENT = known("construct");
    public static final ScriptElementKind PARAMETER_ELEMENT = known("parameter");
    public static final ScriptElementKind TYPE_PARAMETER_ELEMENT = known("type parameter");
    public static final ScriptElementKind PRIMITIVE_TYPE = known("primitive type");
    public static final ScriptElementKind LABEL = known("label");
    public static final ScriptElementKind ALIAS = known("alias");
    public static final ScriptElementKind CONST_ELEMENT = known("const");
    public static final ScriptElementKind LET_ELEMENT = known("let");
    public static final ScriptElementKind DIRECTORY = known("directory");
    public static final ScriptElementKind EXTERNAL_MODULE_NAME = known("external module name");

    private final String value;

    public ScriptElementKind(String value) {
        this.value = value;
    }

    private static ScriptElementKind known(String value) {
        ScriptElementKind kind = new ScriptElementKind(value);
        KNOWN.add(kind);
        return kind;
    }

    public static ScriptElementKind[] values() {
        return KNOWN.toArray(new ScriptElementKind[KNOWN.size()]);
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScriptElementKind && String.valueOf(value).equals(String.valueOf(((ScriptElementKind) obj).value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return value;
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
