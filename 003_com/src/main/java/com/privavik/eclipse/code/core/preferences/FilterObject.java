package com.privavik.eclipse.code.core.preferences;

/**
 * One scope of a settings or commands filter: patterns, exact names and exceptions.
 */
public class FilterObject {

	private String[] regex;
	private java.util.Set<String> exactMatch;
	private java.util.Set<String> exceptions;

	public String[] getRegex() {
		return regex;
	}

	public void setRegex(String[] regex) {
		this.regex = regex;
	}

	public java.util.Set<String> getExactMatch() {
		return exactMatch;
	}

	public void setExactMatch(java.util.Set<String> exactMatch) {
		this.exactMatch = exactMatch;
	}

	public java.util.Set<String> getExceptions() {
		return exceptions;
	}

	public void setExceptions(java.util.Set<String> exceptions) {
		this.exceptions = exceptions;
	}
}
