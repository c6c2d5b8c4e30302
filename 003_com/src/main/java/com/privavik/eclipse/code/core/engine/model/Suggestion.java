package com.privavik.eclipse.code.core.engine.model;

/**
 * One completion proposal: its label, kind (type), detail line and documentation, plain or
 * markdown.
 */
public class Suggestion {
	private String label;
	private String type;
	private String detail;
	private String documentation;
	private String documentationAsMarkdown;

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getDetail() {
		return detail;
	}

	public String getDocumentation() {
		return documentation;
	}

	public String getDocumentationAsMarkdown() {
		return documentationAsMarkdown;
	}
}
