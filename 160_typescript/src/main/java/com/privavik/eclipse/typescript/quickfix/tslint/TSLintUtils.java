/*
 * Lists the TSLint rules treated as formatting rules, once as an array and once as a HashSet built
 * from it for lookup by name. The set is built once, so later changes to the public array do not
 * reach it.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TSLintUtils {

    public static final String[] TSLINT_FORMATTING_RULES_ARR = { "eofline", "indent", "linebreak-style", "max-line-length", "no-trailing-whitespace",
                    "trailing-comma", "align", "comment-format", "jsdoc-format", "no-consecutive-blank-lines", "object-literal-key-quotes", "one-line",
                    "ordered-imports", "quotemark", "semicolon", "whitespace" };

    public static final Set<String> TSLINT_FORMATTING_RULES = new HashSet<String>( Arrays.asList( TSLINT_FORMATTING_RULES_ARR ) );

}
