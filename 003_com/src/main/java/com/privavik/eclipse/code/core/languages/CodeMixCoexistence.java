/*
 * Holds one eagerly created instance reached through getInstance; it has no state.
 */
package com.privavik.eclipse.code.core.languages;

public class CodeMixCoexistence {
	private static CodeMixCoexistence instance = new CodeMixCoexistence();

	private CodeMixCoexistence() {
	}

	public static CodeMixCoexistence getInstance() {
		return instance;
	}

}
