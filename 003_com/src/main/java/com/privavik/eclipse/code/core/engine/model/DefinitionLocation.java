/*
 * Read-only result holding a file path with a range, plus a word with a second range named link;
 * no setters exist, so all four fields stay null unless set by other means.
 */
package com.privavik.eclipse.code.core.engine.model;

public class DefinitionLocation extends IApiBase.Top {

	private String path;
	private Range location;

	private String word;
	private Range link;

	public String getPath() {
		return path;
	}

	public Range getLocation() {
		return location;
	}

	public String getWord() {
		return word;
	}

	public Range getLink() {
		return link;
	}

	/**
	 * Only path and location are printed, so two results that differ only in word or link give the
	 * same text.
	 */
	@Override
	public String toString() {
		return new StringBuilder("GoToDefiniton '").append(path).append("' at [").append(location).append("]").toString();
	}

}
