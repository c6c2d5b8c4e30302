/*
 * Holds the string keys under which the TypeScript plug-in stores its preferences: content assist,
 * editor typing, formatter, paths, syntax coloring, lint, save actions, refactoring and project
 * detection, plus two int style flags. Values are read and written by these key strings, not by
 * the constant names, so changing a string leaves values already saved under the old key unread.
 */
package com.privavik.eclipse.typescript;

/**
 * IPreferenceConstants interface.
 * 
 * Preference constants are defined here.
 * 
 */
public interface IPreferenceConstants {

	public static final String CONTENT_ASSIST_AUTO_ACTIVATION_DELAY = "contentAssist.autoActivationDelay";
	public static final String CONTENT_ASSIST_AUTO_ACTIVATION_ENABLED = "contentAssist.autoActivationEnabled";
	public static final String CONTENT_ASSIST_AUTO_ACTIVATION_TRIGGERS = "contentAssist.autoActivationTriggers";
	public static final String CODEASSIST_PROPOSALS_BACKGROUND = "content_assist_proposals_background";
	public static final String CODEASSIST_PROPOSALS_FOREGROUND = "content_assist_proposals_foreground";
	/**
	 * The hover keys carry the same strings as the two proposal color keys above, so hover and
	 * proposal colors read and write one shared pair of stored values.
	 */
	public static final String HOVER_BACKGROUND = "content_assist_proposals_background";
	public static final String HOVER_FOREGROUND = "content_assist_proposals_foreground";

	/**
	 * Most editor keys start with "editor.", but the mark-occurrences and sub-word navigation keys
	 * have no prefix, so the constants must be used rather than building keys from the prefix.
	 */
	public static final String EDITOR_CLOSE_STRINGS = "editor.closeStrings";
	public static final String EDITOR_CLOSE_BRACKETS = "editor.closeBrackets";
	public static final String EDITOR_CLOSE_BRACES = "editor.closeBraces";
	public static final String EDITOR_CLOSE_JSDOCS = "editor.closeJSDocs";
	public static final String EDITOR_INDENT_SIZE = "editor.indentSize";
	public static final String EDITOR_INDENT_STYLE = "editor.indentStyle";
	public static final String EDITOR_MATCHING_BRACKETS = "editor.matchingBrackets";
	public static final String EDITOR_MARK_OCCURRENCES = "markOccurrences";
	public static final String EDITOR_SUB_WORD_NAVIGATION = "subWordNavigation";

	public static final String FORMATTER_INSERT_SPACE_AFTER_COMMA_DELIMITER = "formatter.insertSpaceAfterCommaDelimiter";
	public static final String FORMATTER_INSERT_SPACE_AFTER_SEMICOLON_IN_FOR_STATEMENTS = "formatter.insertSpaceAfterSemicolonInForStatements";
	public static final String FORMATTER_INSERT_SPACE_BEFORE_AND_AFTER_BINARY_OPERATORS = "formatter.insertSpaceBeforeAndAfterBinaryOperators";
	public static final String FORMATTER_INSERT_SPACE_AFTER_CONSTRUCTOR = "formatter.insertSpaceAfterConstructor";
	public static final String FORMATTER_INSERT_SPACE_AFTER_KEYWORDS_IN_CONTROL_FLOW_STATEMENTS = "formatter.insertSpaceAfterKeywordsInControlFlowStatements";
	public static final String FORMATTER_INSERT_SPACE_AFTER_FUNCTION_KEYWORD_FOR_ANONYMOUS_FUNCTIONS = "formatter.insertSpaceAfterFunctionKeywordForAnonymousFunctions";
	public static final String FORMATTER_INSERT_SPACE_AFTER_OPENING_AND_BEFORE_CLOSING_NONEMPTY_PARENTHESIS = "formatter.insertSpaceAfterOpeningAndBeforeClosingNonemptyParenthesis";
	public static final String FORMATTER_INSERT_SPACE_AFTER_OPENING_AND_BEFORE_CLOSING_NONEMPTY_BRACKETS = "formatter.insertSpaceAfterOpeningAndBeforeClosingNonemptyBrackets";
	public static final String FORMATTER_INSERT_SPACE_AFTER_OPENING_AND_BEFORE_CLOSING_NONEMPTY_BRACES = "formatter.insertSpaceAfterOpeningAndBeforeClosingNonemptyBraces";
	public static final String FORMATTER_INSERT_SPACE_AFTER_OPENING_AND_BEFORE_CLOSING_TEMPLATE_STRING_BRACES = "formatter.insertSpaceAfterOpeningAndBeforeClosingTemplateStringBraces";
	public static final String FORMATTER_INSERT_SPACE_AFTER_OPENING_AND_BEFORE_CLOSING_JSX_EXPRESSION_BRACES = "formatter.insertSpaceAfterOpeningAndBeforeClosingJsxExpressionBraces";
	public static final String FORMATTER_INSERT_SPACE_AFTER_TYPE_ASSERTION = "formatter.insertSpaceAfterTypeAssertion";
	public static final String FORMATTER_INSERT_SPACE_BEFORE_FUNCTION_PARENTHESIS = "formatter.insertSpaceBeforeFunctionParenthesis";
	public static final String FORMATTER_PLACE_OPEN_BRACE_ON_NEW_LINE_FOR_FUNCTIONS = "formatter.placeOpenBraceOnNewLineForFunctions";
	public static final String FORMATTER_PLACE_OPEN_BRACE_ON_NEW_LINE_FOR_CONTROL_BLOCKS = "formatter.placeOpenBraceOnNewLineForControlBlocks";

	/**
	 * The stored key ends in "2", unlike the constant name, so the value is looked up under
	 * "general.nodePath2".
	 */
	public static final String GENERAL_NODE_PATH = "general.nodePath2";
	public static final String TSCONFIG_PATH = "tsConfigPath";

	public static final String SHOW_DEBUGGING_INTRO = "showDebuggingIntro";

	public static final String MIGRATED = "migrated";

	/**
	 * Coloring keys are built by joining this prefix, an element name and one of the suffixes
	 * below; the prefix ends and each suffix begins with a dot, so for a name "x" the color key is
	 * "syntaxColoring.x.color" and the switch key "syntaxColoring.x.enabled".
	 */
	public static final String SYNTAX_COLORING = "syntaxColoring.";
	public static final String COLOR = ".color";
	public static final String STYLE = ".style";
	public static final String EXTRA_STYLE = ".extraStyle";
	public static final String ENABLED = ".enabled";

	/**
	 * The flags are distinct powers of two, so OR-ing both gives 3 and each can be tested with
	 * AND.
	 */
	public static final int STYLE_UNDERLINE = 1;
	public static final int STYLE_STRIKETHROUGH = 2;

	/**
	 * Only the first two lint keys use the "tslint." prefix; the failures-as-warnings key is
	 * stored unprefixed.
	 */
	public static final String TSLINT_ENABLED = "tslint.enabled";
	public static final String TSLINT_VERSION = "tslint.version";
	public static final String TSLINT_FAILURES_AS_WARNINGS = "alwaysShowRuleFailuresAsWarnings";

	/**
	 * These two keys use underscores instead of dots and differ only by the "_project" part.
	 */
	public static final String SAVE_ACTIONS_ENABLED = "editor_save_participant_enabled";
	public static final String SAVE_ACTIONS_PROJECT_ENABLED = "editor_save_participant_project_enabled";

	public static final String REFACTOR_LIGHTWEIGHT = "Refactor.lightweight";

	public static final String TS_FACET_AUTOMATIC = "TS.facet.automatic";	
	public static final String TS_PROJECT_NO_DETECTION = "TS.project.no.detection";	
}
