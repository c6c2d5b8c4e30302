/*
 * Holds the string keys for optional editor layout elements, such as the breadcrumb, build status,
 * debug actions and control panel. Code matches these exact strings, so editing a value changes
 * which key is read, not just a name.
 */
package com.privavik.eclipse.code.ui.editor;

public class CodeEditorLayoutConstants {
    public static final String SHOW_BREADCRUMB = "codemix.show.breadcrum";
    public static final String SHOW_SERVER_CONTROLS = "codemix.show.build.status";
    public static final String SHOW_CHROME_DEBUG = "codemix.show.chrome.debug.actions";
    public static final String SHOW_LIVEPREVIEW_TOGGLE = "codemix.show.livepreview.toggle";
    public static final String SHOW_VALIDATE_ACTION = "codemix.show.validate.action";
    public static final String SHOW_FORMATTING_INFO = "codemix.show.formatting.info";
    public static final String SHOW_CONTROL_PANEL = "codemix.show.control.panel";
}
