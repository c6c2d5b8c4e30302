/*
 * Lists the two newline styles, each with a lowercase name and an ordinal code that Jackson writes
 * as the JSON value. Unknown codes or names resolve to the platform default.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonValue;

import org.eclipse.core.runtime.Platform;

public enum NewLineKind {
	CARRIAGE_RETURN_LINE_FEED ("crlf"),
	LINE_FEED ("lf");
	
	private String name;

	private NewLineKind(String name) {
		this.name = name;
	}
	
	@JsonValue
	public int getValue() {
		return this.ordinal();
	}
	
	public String getName() {
		return name;
	}
	
	public static NewLineKind byValue(int value) {
		for(NewLineKind newLineKind : NewLineKind.values()) {
			if(value == newLineKind.ordinal()) {
				return newLineKind;
			}
		}
		
		return NewLineKind.getDefault();
	}

	public static NewLineKind byName(String name) {
		if(name != null) {
			for(NewLineKind newLineKind : NewLineKind.values()) {
				if(name.equalsIgnoreCase(newLineKind.name)) {
					return newLineKind;
				}
			}
		}

		return NewLineKind.getDefault();
	}
	
	/**
	 * Windows gets CRLF and every other OS gets LF.
	 */
	public static NewLineKind getDefault() {
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
			return CARRIAGE_RETURN_LINE_FEED;
		} else {
			return LINE_FEED;
		}
	}
}
