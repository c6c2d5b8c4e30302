/*
 * Read-only hover result: a list of code previews shown as markdown plus the range the hover
 * applies to.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class HoverData extends IApiBase.Top {

	private List<CodePreview> markdownStrings;
	private Range location;

	public Range getLocation() {
		return location;
	}

	public List<CodePreview> getMarkdownStrings() {
		return markdownStrings;
	}
	
	/**
	 * Prints the list through its own toString, so each preview appears as its default object
	 * text.
	 */
	@Override
	public String toString() {
		return new StringBuilder("HoverData [markdownStrings=").append(markdownStrings).append(", location=").append(location).append("]").toString();
	}

}
