/*
 * Shared string constants for validation markers: the marker type ids results are filed under, and
 * the short attribute keys that store a problem's position, message, priority, severity, problem
 * type and quick fixes.
 */
package com.privavik.eclipse.typescript.services.language;

public interface IValidationConstants
{
   /**
    * These type ids cover TypeScript problems and tasks, an angular2 problem type and two tsLint
    * marker kinds.
    */
   public static String[] VAL_MARKER_TYPE = { "com.privavik.eclipse.typescript.typeScriptProblem",
                                              "com.privavik.eclipse.typescript.typeScriptTask",
                                              "com.privavik.eclipse.angular2.angular2Problem",
                                              "com.privavik.eclipse.typescript.tsLintFailure",
                                              "com.privavik.eclipse.typescript.tsLintConfigProblem" };
   
   public static String ATTR_MARKER_TYPE = "mt";
   public static String ATTR_CHAR_START = "st";
   public static String ATTR_CHAR_END = "end";
   public static String ATTR_LINE_NUMBER = "ln";
   public static String ATTR_MESSAGE = "msg";
   public static String ATTR_PRIORITY = "pr";
   public static String ATTR_SEVERITY = "sev";
   
   
   public static String ATTR_QUICK_FIXES = "qfx";
   
   public static String ATTR_PROBLEM_TYPE = "pt";

   /**
    * Quick-fix keys differ from the marker keys above, for example "tp" here versus "pt" for
    * ATTR_PROBLEM_TYPE.
    */
   public static final String ATTR_QUICK_FIX_TITLE = "ttl";
   public static final String ATTR_QUICK_FIX_HOVER_LINK_TEXT = "hlt";
   public static final String ATTR_QUICK_FIX_DESCRIPTION = "des";
   public static final String ATTR_QUICK_FIX_IMAGE_NAME = "img";
   public static final String ATTR_QUICK_FIX_RELEVANCE = "rel";
   public static final String ATTR_QUICK_FIX_TYPE = "tp";
   
   /**
    * Both prefixes end with a colon that separates them from the text that follows.
    */
   public static final String QUICK_FIX_NO_GROUPING_TYPE_PREFIX = "no-grouping:";
   public static final String QUICK_FIX_DYNAMIC_TYPE_PREFIX = "dynamic:";
}
