/*
 * Compiles, once at class load, regular expressions that recognise the start of Oracle PL/SQL
 * definitions (procedure, function, package, package body, trigger, view), anonymous blocks, END
 * lines and slash or dot terminator lines. Matchers are created against an empty string and kept
 * in public static fields, so a caller runs reset(text).matches() on the shared object, as the
 * tokenizer does with SLASH_MATCH and SLASH_EOF_MATCH; each reset discards the previous input and
 * match state. The Pattern fields built by getNamePattern match only a keyword plus trailing
 * whitespace, for splitting or stripping rather than whole-text matching.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleREProcessor {
    /**
     * DOTALL lets .* run across newlines, so a definition spanning many lines matches as a whole;
     * CASE_INSENSITIVE accepts CREATE, Create and so on.
     */
    private static final int MFLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    public static Matcher PROCEDURE_MATCH;
    public static Matcher PBODY_PROCEDURE_MATCH;
    public static Pattern PROCEDURE_PAT;
    public static Matcher FUNCTION_MATCH;
    public static Matcher PBODY_FUNCTION_MATCH;
    public static Pattern FUNCTION_PAT;
    public static Matcher END_MATCH;
    public static Pattern SLASH_PAT;
    public static Matcher SLASH_MATCH;
    public static Matcher SLASH_EOF_MATCH;
    public static Matcher TRIGGER_MATCH;
    public static Pattern TRIGGER_PAT;
    public static Matcher PACKAGE_MATCH;
    public static Pattern PACKAGE_PAT;
    public static Pattern PACKAGE_BODY_MATCH_PAT;
    public static Matcher PACKAGE_BODY_MATCH;
    public static Pattern PACKAGE_BODY_PAT;
    public static Matcher VIEW_MATCH;
    public static Matcher VIEW_WITH_MATCH;
    public static Pattern VIEW_PAT;
    public static Matcher DECLARE_MATCH;
    public static Matcher BEGIN_MATCH;
    static
    {
        Pattern pat = null;
        String match = "procedure\\s.*(as|is)\\s.*";
        // The greedy .* spans words, so "create or replace procedure p is" matches: .* takes " or
        // replace" and \s the space before the keyword.
        String create = "\\s*create.*\\s";
        pat = Pattern.compile("\\s*" + match, MFLAGS);
        // Lacks the create prefix, so it matches text that begins, after optional whitespace,
        // directly with the keyword.
        PBODY_PROCEDURE_MATCH = pat.matcher("");
        pat = Pattern.compile(create + match, MFLAGS);
        PROCEDURE_MATCH = pat.matcher("");
        PROCEDURE_PAT = getNamePattern("procedure");
        
        match = "function\\s.*(as|is)\\s.*";
        pat = Pattern.compile("\\s*" + match, MFLAGS);
        PBODY_FUNCTION_MATCH = pat.matcher("");
        pat = Pattern.compile(create + match, MFLAGS);
        FUNCTION_MATCH = pat.matcher("");
        FUNCTION_PAT = getNamePattern("function");
        
        match = create + "package\\s.*(as|is)\\s.*";
        pat = Pattern.compile(match, MFLAGS);
        PACKAGE_MATCH = pat.matcher("");
        PACKAGE_PAT = getNamePattern("package");
       
        match = create + "package\\s+body\\s.*(as|is)\\s";
        // Appending "+" turns the final \s of match into \s+, and the lookahead stops a find just
        // before the first function or procedure member without consuming it.
        PACKAGE_BODY_MATCH_PAT = Pattern.compile(match + "+(?=function\\s|procedure\\s)", MFLAGS);
        pat = Pattern.compile(match + ".*" , MFLAGS);
        PACKAGE_BODY_MATCH = pat.matcher("");
        PACKAGE_BODY_PAT = Pattern.compile("\\s*package\\s+body\\s+", MFLAGS);
        
        match = create + "trigger\\s.*";
        pat = Pattern.compile(match, MFLAGS);
        TRIGGER_MATCH = pat.matcher("");
        TRIGGER_PAT = getNamePattern("trigger");
         
        match = create + "view\\s.*";
        pat = Pattern.compile(match, MFLAGS);
        VIEW_MATCH = pat.matcher("");
        pat = Pattern.compile("\\s*" + "with.*"   , MFLAGS);
        VIEW_WITH_MATCH = pat.matcher("");
        VIEW_PAT = getNamePattern("view");
        
        match = "\\s*end\\s*\\S*";
        // No DOTALL here and \S* takes one word, so "end foo;" matches but "end; select 1" does
        // not.
        pat = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
        END_MATCH = pat.matcher("");
        // a line holding only a slash or a dot
        match = "\\s*[\\n\\r]\\s*[/\\.]\\s*[\\n\\r]\\s*";
        SLASH_PAT = Pattern.compile(match);
       
        // The tokenizer splits on SLASH_PAT and keeps the last piece: "\n/\nselect 1" splits to ""
        // and "select 1", giving "select 1".
        pat = Pattern.compile(match + ".*", Pattern.DOTALL);
        SLASH_MATCH = pat.matcher("");
        
        // No trailing newline is required, so this matches a slash or dot that ends the text; the
        // tokenizer then appends "\n" and forces the last query to be kept.
        SLASH_EOF_MATCH = Pattern.compile("\\s*[\\n\\r]\\s*[/\\.]\\s*").matcher("");

        match = "\\s*declare\\s.*";
        pat = Pattern.compile(match, MFLAGS);
        DECLARE_MATCH = pat.matcher("");
        
        match = "\\s*begin\\s.*";
        pat = Pattern.compile(match, MFLAGS);
        BEGIN_MATCH = pat.matcher("");
    }

    private static Pattern getNamePattern(String name)
    {
        return Pattern.compile("\\s*" + name + "\\s+", MFLAGS);
        
    }
}
