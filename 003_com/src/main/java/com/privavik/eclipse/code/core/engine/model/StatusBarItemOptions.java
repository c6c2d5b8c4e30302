package com.privavik.eclipse.code.core.engine.model;

/**
 * The text and tooltip of a status bar entry that the engine adds.
 */
public class StatusBarItemOptions {
	private String text;
	private String tooltip;

	public String getText() {
		return text;
	}

	public String getTooltip() {
		return tooltip;
	}
}
