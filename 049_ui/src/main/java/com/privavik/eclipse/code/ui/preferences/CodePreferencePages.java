package com.privavik.eclipse.code.ui.preferences;

/**
 * The code tooling's preference pages that other screens open by id (the editor's context menu
 * and the technology links of the preference dialog). Pages of the settings tree live under the
 * node "com.privavik.eclipse.code.ui.preferences.base".
 */
public enum CodePreferencePages {
	EDITORS("base.editors"),
	CODE_LENS("base.codelens"),
	FILE_EXTENSIONS("languages.editors"),
	INDENT_GUIDES("base.indentguides"),
	LAYOUT("layout"),
	SAVE_ACTIONS("base.saveactions"),
	SYNTAX_COLORING("coloring"),
	CONTENT_ASSIST("base.contentassist"),
	JS_COMMON("base.javascript"),
	JS_PREFERENCES("base.javascript.preferences"),
	JS_FORMAT("base.javascript.format"),
	JS_SUGGEST("base.javascript.suggest"),
	HTML("base.html"),
	HTML_HINT("base.html.hint"),
	HTML_TAGWRAP("base.html.tagwrap"),
	HTML_FORMAT("base.html.format"),
	CSS("base.css"),
	CSS_LINT("base.css.lint"),
	JSON("base.json");

	private static final String PREFIX = "com.privavik.eclipse.code.ui.preferences."; //$NON-NLS-1$

	private final String pageId;

	CodePreferencePages(String suffix) {
		this.pageId = PREFIX + suffix;
	}

	public String getPageId() {
		return pageId;
	}
}
