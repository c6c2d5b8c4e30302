/*
 * Immutable problem hover payload; the two-argument constructor sets severity to -1.
 */
package com.privavik.eclipse.code.ui.editor.hover;

public class ProblemHoverData {

	public final String title;
	public final String description;
	public final int severity;

	public ProblemHoverData(String title, String text) {
		this(title, text, -1);
	}

	public ProblemHoverData(String title, String text, int severity) {
		this.title = title;
		this.description = text;
		this.severity = severity;
	}

}
