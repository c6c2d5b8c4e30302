/*
 * Names the validated actions by the string keys that action validator contributions use.
 */
package com.privavik.eclipse.code.core.languages;

import java.util.Arrays;

public enum ActionValidation {

	RENAME("rename");

	private String action;

	private ActionValidation(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
	
	/**
	 * Returns the constant whose key equals the string exactly, or null for null or unknown input.
	 */
	public static ActionValidation fromString(String action) {
		if (action == null) return null;
		
		return Arrays.stream(ActionValidation.values())
				.filter(next -> action.equals(next.getAction()))
				.findFirst()
				.orElse(null);
	}
}
