package com.privavik.eclipse.code.core.engine.model;

/**
 * A language the engine supports, with the file extensions it claims.
 */
public class SupportedLanguage {

	private String id;
	private java.util.List<String> extensions;

	public String getId() {
		return id;
	}

	public java.util.List<String> getExtensions() {
		return extensions;
	}
}
