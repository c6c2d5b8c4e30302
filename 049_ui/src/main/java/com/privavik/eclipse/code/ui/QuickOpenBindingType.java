package com.privavik.eclipse.code.ui;

/**
 * Selects which command the Quick Open keybinding runs.
 */
public enum QuickOpenBindingType {
	/**
	 * Specify that keybinding should trigger QuickOpen from Codemix
	 */
	CODEMIX,
	
	/**
	 * Specify that keybinding should trigger Eclipse Open Resource
	 */
	ECLIPSE
}
