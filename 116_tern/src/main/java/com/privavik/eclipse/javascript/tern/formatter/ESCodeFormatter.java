/*
 * Formats JavaScript source by turning Eclipse JSDT formatter preferences into a nested option
 * tree and passing it to ParserHost.formatCode. A static table maps each JSDT key to an
 * underscore-separated path whose last segment may list several comma-separated leaf names. The
 * first format call converts the JSDT options once into esFormatterOptions. Every call then writes
 * its own line separator, indent level and selection into that same cached map before delegating.
 * The single replacement edit that comes back is wrapped in a MultiTextEdit for the caller.
 */
package com.privavik.eclipse.javascript.tern.formatter;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.wst.jsdt.internal.formatter.DefaultCodeFormatter;

/**
 * Instances are stateful: all format calls on one instance share, and rewrite, the same cached
 * option map.
 */
public class ESCodeFormatter extends DefaultCodeFormatter {
	// mapping jsdt prop to es prop
	private static Map<String, String> formatterMappings = new HashMap<String, String>();
	static {
		// A JSDT value of "true" here becomes indent.FunctionDeclaration = 1, and "false" becomes
		// 0, through convertValue.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.indent_statements_compare_to_body", "indent_FunctionDeclaration");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.indent_statements_compare_to_block",
		        "indent_ForStatement,IfStatement,ForInStatement,ForOfStatement,DoWhileStatement,WhileStatement,TryStatement,CatchClause");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.indent_switchstatements_compare_to_switch", "indent_SwitchStatement");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.indent_switchstatements_compare_to_cases", "indent_SwitchCase");

		// Brace-position values map through convertValue: "end_of_line" gives 0 line breaks before
		// the brace, and "next_line" or "next_line_shifted" gives 1.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.brace_position_for_method_declaration",
		        "lineBreak_before_FunctionDeclarationOpeningBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.brace_position_for_block",
		        "lineBreak_before_DoWhileStatementOpeningBrace,ForInStatementOpeningBrace,ForOfStatementOpeningBrace,ForStatementOpeningBrace,IfStatementOpeningBrace,ElseIfStatementOpeningBrace,ElseStatementOpeningBrace,TryOpeningBrace,CatchOpeningBrace,FinallyOpeningBrace,WhileStatementOpeningBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.brace_position_for_switch", "lineBreak_before_SwitchOpeningBrace");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_method_declaration",
		        "whiteSpace_after_FunctionName");
		formatterMappings
		        .put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_brace_in_method_declaration",
		                "whiteSpace_before_FunctionDeclarationOpeningBrace");
		formatterMappings
		        .put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_comma_in_method_declaration_parameters",
		                "whiteSpace_before_ParameterComma");
		formatterMappings
		        .put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_comma_in_method_declaration_parameters",
		                "whiteSpace_after_ParameterComma");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_brace_in_block",
		        "whiteSpace_before_DoWhileStatementOpeningBrace,ForInStatementOpeningBrace,ForOfStatementOpeningBrace,ForStatementOpeningBrace,IfStatementOpeningBrace,ElseStatementOpeningBrace,ElseIfStatementOpeningBrace,TryOpeningBrace,CatchOpeningBrace,FinallyOpeningBrace,WhileStatementOpeningBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_closing_brace_in_block",
		        "whiteSpace_after_DoWhileStatementClosingBrace,ForInStatementClosingBrace,ForOfStatementClosingBrace,ForStatementClosingBrace,IfStatementClosingBrace,ElseStatementClosingBrace,ElseIfStatementClosingBrace,TryClosingBrace,CatchClosingBrace,FinallyClosingBrace,WhileStatementClosingBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_if",
		        "whiteSpace_before_IfStatementConditionalOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_if",
		        "whiteSpace_after_IfStatementConditionalOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_if",
		        "whiteSpace_before_IfStatementConditionalClosing");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_for",
		        "whiteSpace_before_ForInStatementExpressionOpening,ForOfStatementExpressionOpening,ForStatementExpressionOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_for",
		        "whiteSpace_after_ForInStatementExpressionOpening,ForOfStatementExpressionOpening,ForStatementExpressionOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_for",
		        "whiteSpace_before_ForInStatementExpressionClosing,ForOfStatementExpressionClosing,ForStatementExpressionClosing");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_semicolon_in_for",
		        "whiteSpace_before_ForStatementSemicolon");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_semicolon_in_for",
		        "whiteSpace_after_ForStatementSemicolon");
		// This key and the default-case key on the next entry write the same leaf. Whichever the
		// keySet loop in initializeESFormatterWithJSDTOptions reaches last wins, so the result
		// depends on the iteration order of the passed options map.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_colon_in_case",
		        "whiteSpace_before_SwitchCaseColon"); // switch case
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_colon_in_default",
		        "whiteSpace_before_SwitchCaseColon"); // switch default case
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_switch",
		        "whiteSpace_before_SwitchDiscriminantOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_switch",
		        "whiteSpace_after_SwitchDiscriminantOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_switch",
		        "whiteSpace_before_SwitchDiscriminantClosing");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_while",
		        "whiteSpace_before_WhileStatementConditionalOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_while",
		        "whiteSpace_after_WhileStatementConditionalOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_while",
		        "whiteSpace_before_WhileStatementConditionalClosing");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_catch",
		        "whiteSpace_after_CatchKeyword");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_catch",
		        "whiteSpace_before_CatchParameterList");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_catch",
		        "whiteSpace_after_CatchParameterList");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_parenthesized_expression_in_throw",
		        "whiteSpace_after_ThrowKeyword");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_paren_in_method_invocation",
		        "whiteSpace_before_CallExpressionOpeningParentheses");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_between_empty_parens_in_method_invocation",
		        "whiteSpace_after_EmptyStatement");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_comma_in_method_invocation_arguments",
		        "whiteSpace_before_ArgumentComma");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_comma_in_method_invocation_arguments",
		        "whiteSpace_after_ArgumentComma");
		// These allocation-expression entries target the same ArgumentComma leaves as the
		// method-invocation argument entries above, so again the last one processed wins.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_comma_in_allocation_expression",
		        "whiteSpace_before_ArgumentComma"); // new SomeObj(var a, var b);
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_comma_in_allocation_expression",
		        "whiteSpace_after_ArgumentComma"); // new SomeObj(var a, var b);
		// The same two assignment-operator JSDT keys are also read directly in
		// initializeESFormatterWithJSDTOptions to set the VariableName and VariableValue spacing.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_assignment_operator",
		        "whiteSpace_before_AssignmentOperator");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_assignment_operator",
		        "whiteSpace_after_AssignmentOperator");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_binary_operator",
		        "whiteSpace_before_BinaryExpressionOperator");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_binary_operator",
		        "whiteSpace_after_BinaryExpressionOperator");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_unary_operator",
		        "whiteSpace_before_UnaryExpressionOperator");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_unary_operator",
		        "whiteSpace_after_UnaryExpressionOperator");

		formatterMappings.put(
		        "org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_paren_in_parenthesized_expression",
		        "whiteSpace_after_ExpressionOpeningParentheses"); // parenthesized expression in assignment
		formatterMappings.put(
		        "org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_paren_in_parenthesized_expression",
		        "whiteSpace_before_ExpressionClosingParentheses");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_question_in_conditional",
		        "whiteSpace_before_ConditionalExpressionConsequent");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_colon_in_conditional",
		        "whiteSpace_after_ConditionalExpressionConsequent");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_colon_in_conditional",
		        "whiteSpace_before_ConditionalExpressionAlternate");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_colon_in_object_initializer",
		        "whiteSpace_after_PropertyName");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_colon_in_object_initializer",
		        "whiteSpace_before_PropertyValue");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_brace_in_array_initializer",
		        "whiteSpace_after_ArrayExpressionOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_brace_in_array_initializer",
		        "whiteSpace_before_ArrayExpressionClosing");

		// Two leaves listed here, ArrayExpressionComma and ArrayPatternComma, both receive the
		// same value under whiteSpace.before.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_comma_in_array_initializer",
		        "whiteSpace_before_ArrayExpressionComma,ArrayPatternComma");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_comma_in_array_initializer",
		        "whiteSpace_after_ArrayExpressionComma");

		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_opening_bracket_in_array_reference",
		        "whiteSpace_before_MemberExpressionOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_after_opening_bracket_in_array_reference",
		        "whiteSpace_after_MemberExpressionOpening");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_space_before_closing_bracket_in_array_reference",
		        "whiteSpace_before_MemberExpressionClosing");

		// One JSDT flag sets both lineBreak.before.ElseStatement and
		// lineBreak.before.ElseIfStatement.
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_before_else_in_if_statement",
		        "lineBreak_before_ElseStatement,ElseIfStatement");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_before_catch_in_try_statement",
		        "lineBreak_after_TryClosingBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_before_finally_in_try_statement",
		        "lineBreak_before_FinallyKeyword");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_before_while_in_do_statement",
		        "lineBreak_after_DoWhileStatementClosingBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_at_end_of_file_if_missing",
		        "lineBreak_before_EndOfFile");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_after_opening_brace_in_objlit_initializer",
		        "lineBreak_after_ObjectExpressionOpeningBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.insert_new_line_before_closing_brace_in_objlit_initializer",
		        "lineBreak_before_ObjectExpressionClosingBrace");
		formatterMappings.put("org.eclipse.wst.jsdt.core.formatter.put_empty_statement_on_new_line",
		        "lineBreak_before_EmptyStatement");
	}
	
	/**
	 * Stays null until the first format call. It then holds nested maps keyed by path segment and
	 * is reused on every later call.
	 */
	private Map<String, Object> esFormatterOptions; // esformatter config options, built lazily
	/**
	 * Read during the one-time conversion and by getIndentValue. Values of mapped keys are cast to
	 * String, so any other value type fails with ClassCastException.
	 */
	private Map<String, Object> jsdtFormatterOptions;

	/**
	 * @param options - jsdt formatter options
	 */
	public ESCodeFormatter(Map<String, Object> options) {
		this.jsdtFormatterOptions = options;
	}
	
	@Override
	public TextEdit format(int kind, String source, int offset,
		int length, int indentationLevel, String lineSeparator) {
		// Kinds 16, 32 and 64, or a source that is empty after trimming, return null without
		// building any options. A null source throws NullPointerException at trim().
		if(isUnSupportedSourceType(kind) || source.trim().isEmpty())
			return null;
		// Must run before the puts below, because putEsFormatterOption dereferences
		// esFormatterOptions, which is null before the first conversion.
		initializeESFormatterWithJSDTOptions();
		// These four values are stored unconverted. Each call overwrites the previous call's
		// entries, for example "selection_offset" becomes selection.offset.
		putEsFormatterOption("lineBreak_value", lineSeparator); // line separator
		putEsFormatterOption("indent_Program", indentationLevel); // file indent level
		putEsFormatterOption("selection_offset", offset); // start formating from offset
		putEsFormatterOption("selection_length", length); // format length
		// The context gets a placeholder file name and the whole source. The region to format
		// travels only through the selection options.
		ReplaceEdit rStructure = ParserHost.formatCode(
				new TernFileContext("<unspecified>", source), esFormatterOptions);
		// A null from formatCode is passed on as null; otherwise the single edit is wrapped.
		return rStructure==null?rStructure:getMultiTextEdit(rStructure);
	}

	/**
	 * The wrapper holds exactly one child, the replacement edit covering whatever region
	 * formatCode chose.
	 */
	private MultiTextEdit getMultiTextEdit(ReplaceEdit rStructure) {
		MultiTextEdit rootEdit = new MultiTextEdit();
		rootEdit.addChild(rStructure);
		return rootEdit;
	}

	// comment-only source kinds are not formatted
	private boolean isUnSupportedSourceType(int kind) {
		// Only the exact values 16, 32 and 64 match. A combined value such as 48 (16 + 32) falls
		// to default and is formatted.
		switch(kind) {
		case 16:
		case 32:
		case 64:
			return true;	
		default:
			return false;	
		}
	}

	/**
	 * convert jsdt options to esformatter options, once
	 */
	@SuppressWarnings("unchecked")
	private void initializeESFormatterWithJSDTOptions() {
		// Conversion happens once per instance, so changes made to the JSDT map after the first
		// format call are not picked up.
		if(esFormatterOptions != null) return;
		esFormatterOptions = new HashMap<String, Object>(jsdtFormatterOptions.size());
		for (String propertyName : jsdtFormatterOptions.keySet()) {
			// JSDT keys with no entry in formatterMappings are ignored.
			if(formatterMappings.containsKey(propertyName)) {
				// Strings that convertValue does not recognise, such as numeric settings, are
				// stored unchanged.
				Object convertedValue = convertValue((String) jsdtFormatterOptions.get(propertyName));
				putEsFormatterOption(formatterMappings.get(propertyName), convertedValue);
			}
		}
		// A null result, meaning the tab policy is missing or unrecognised, leaves indent_value
		// unset so the formatter uses its own default.
		Object convertedValue = getIndentValue();
		if (convertedValue != null)
			putEsFormatterOption("indent_value", convertedValue);
		
		
		// If the key is absent, convertValue(null) returns null and null is stored as the leaf
		// value, which HashMap permits.
		convertedValue = convertValue( (String) jsdtFormatterOptions
						.get("org.eclipse.wst.jsdt.core.formatter.insert_space_before_assignment_operator"));
		putEsFormatterOption("whiteSpace_after_VariableName", convertedValue);

		convertedValue = convertValue((String) jsdtFormatterOptions
						.get("org.eclipse.wst.jsdt.core.formatter.insert_space_after_assignment_operator"));
		putEsFormatterOption("whiteSpace_before_VariableValue", convertedValue);
		
		// line breaks after the opening brace are one more than the blank lines
		String strToParse = (String) jsdtFormatterOptions.get("org.eclipse.wst.jsdt.core.formatter.number_of_blank_lines_at_beginning_of_method_body");
		// The blank check skips parsing a missing or empty setting. A value of "1" stores 2 line
		// breaks. A non-numeric value throws NumberFormatException.
		if (StringUtils.isNotBlank(strToParse))
			putEsFormatterOption("lineBreak_after_FunctionDeclarationOpeningBrace", Integer.parseInt(strToParse) + 1);
	}

	/**
	 * @return formatter indent value
	 */
	private Object getIndentValue() {
		// The policy decides whether indentation is a run of spaces, a tab, or left unset.
		String tabPolicy = (String) jsdtFormatterOptions
				.get("org.eclipse.wst.jsdt.core.formatter.tabulation.char");
		// "mixed" is treated exactly like "space", so it never produces tabs here.
		if ("space".equals(tabPolicy) || "mixed".equals(tabPolicy)) {
			// A size of "4" produces four spaces, and zero or a negative size produces an empty
			// string. A missing size throws NumberFormatException because Integer.valueOf gets
			// null.
			int indentSize = Integer.valueOf(
					(String) jsdtFormatterOptions.get("org.eclipse.wst.jsdt.core.formatter.tabulation.size"));
			StringBuffer str = new StringBuffer();
			for(;indentSize > 0; indentSize--)
				str.append(" ");
			return str.toString();
		} else if ("tab".equals(tabPolicy)) {
			return "\t";
		}
		// Only "space", "mixed" and "tab" produce an indent value.
		return null;
	}

	/**
	 * store the given option; the property path is separated by '_',
	 * its last segment may list several comma separated names
	 * @param property - nested properties separated by '_'
	 * @param value - property value to store
	 */
	@SuppressWarnings("unchecked")
	private void putEsFormatterOption(String property, Object value) {
		// StringUtils.split drops empty tokens, so repeated underscores collapse. For example,
		// "whiteSpace_before_ArrayExpressionComma,ArrayPatternComma" yields ["whiteSpace",
		// "before", "ArrayExpressionComma,ArrayPatternComma"].
		String[] path = StringUtils.split(property, "_");
		Map<String, Object> obj = esFormatterOptions;
		for(int i = 0; i < path.length; i++) {
			// Only the last segment is a leaf. Every earlier segment names a nested map that is
			// created on demand.
			if(i == path.length-1) {
				// Each comma-separated name in the last segment receives the same value object.
				String[] propList = StringUtils.split(path[i], ",");
				for (String propName : propList)
					obj.put(propName, value);
			} else {
				// An existing entry at an intermediate segment must be a map. A leaf stored
				// earlier under that name would fail this cast with ClassCastException.
				Map<String, Object> tmp = (Map<String, Object>) obj.get(path[i]);
				if(tmp == null) {
					tmp = new HashMap<String, Object>();
					obj.put(path[i], tmp);
				}
				obj = tmp;
			}
		}
	}
	
	/**
	 * converts the jsdt formatter values to esformatter values
	 * @param value - jsdt formatter property value
	 * @return the esformatter property value
	 */
	private Object convertValue(String value) {
		// Matching ignores case. Booleans and JSDT position or insert choices all collapse to 0 or
		// 1, so "next_line" and "next_line_shifted" both become 1.
		if("true".equalsIgnoreCase(value)) {
			return new Integer(1);
		} else if("false".equalsIgnoreCase(value)) {
			return new Integer(0);
		} else if("end_of_line".equalsIgnoreCase(value)) {
			return new Integer(0);
		} else if("next_line".equalsIgnoreCase(value)) {
			return new Integer(1);
		} else if("next_line_shifted".equalsIgnoreCase(value)) {
			return new Integer(1);
		} else if("next_line_on_wrap".equalsIgnoreCase(value)) {
			return new Integer(0);
		} else if("do not insert".equalsIgnoreCase(value)) {
			return new Integer(0);
		} else if("insert".equalsIgnoreCase(value)) {
			return new Integer(1);
		}
		// Any other string, such as a number, and null are returned as given.
		return value;
	}

}
