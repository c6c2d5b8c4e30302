package com.privavik.eclipse.typescript.services.language;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The formatter's options, read from the preferences that the plug-in sets up ("tabWidth",
 * "spacesForTabs", "editor.indentSize", "editor.indentStyle", "formatter.*") and sent to the
 * language service under its own option names.
 */
public final class FormatCodeOptions {

    private static final String[] FORMATTER_FLAGS = {
            "insertSpaceAfterCommaDelimiter",
            "insertSpaceAfterFunctionKeywordForAnonymousFunctions",
            "insertSpaceAfterKeywordsInControlFlowStatements",
            "insertSpaceAfterOpeningAndBeforeClosingNonemptyParenthesis",
            "insertSpaceAfterOpeningAndBeforeClosingTemplateStringBraces",
            "insertSpaceAfterSemicolonInForStatements",
            "insertSpaceBeforeAndAfterBinaryOperators",
            "placeOpenBraceOnNewLineForControlBlocks",
            "placeOpenBraceOnNewLineForFunctions" };

    private final Map<String, Object> options;

    private FormatCodeOptions(Map<String, Object> options) {
        this.options = options;
    }

    public static FormatCodeOptions create(IPreferenceStore preferences) {
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        options.put("indentSize", preferences.getInt("editor.indentSize"));
        options.put("tabSize", preferences.getInt("tabWidth"));
        options.put("convertTabsToSpaces", preferences.getBoolean("spacesForTabs"));
        String style = preferences.getString("editor.indentStyle");
        options.put("indentStyle", style.isEmpty() ? IndentStyle.SMART.ordinal() : IndentStyle.valueOf(style).ordinal());
        for (String flag : FORMATTER_FLAGS) {
            options.put(flag, preferences.getBoolean("formatter." + flag));
        }
        return new FormatCodeOptions(options);
    }

    public Map<String, Object> getOptions() {
        return this.options;
    }
}
