/*
 * Position and length of one match; lineText is typed Object, so its shape is left to whoever
 * reads it.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class SearchMatch {
	public int line;
	public int character;
	public int length;
	public Object lineText;
}
