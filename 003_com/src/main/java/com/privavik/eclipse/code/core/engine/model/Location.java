package com.privavik.eclipse.code.core.engine.model;

/**
 * A range in the file at the uri.
 */
public class Location {
	private String uri;
	private Range range;

	public String getUri() {
		return uri;
	}

	public Range getRange() {
		return range;
	}
}
