/*
 * Indentation settings: tab width, spaces versus tabs, and a supported flag that the two-argument
 * constructor leaves false.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TabFormat {
	public int tabSpaces;
	public boolean insertSpaces;
	
	public boolean supported;

	public TabFormat() {
	}
	
	public TabFormat(int tabSpaces, boolean insertSpaces) {
		this.tabSpaces = tabSpaces;
		this.insertSpaces = insertSpaces;
	}
}
