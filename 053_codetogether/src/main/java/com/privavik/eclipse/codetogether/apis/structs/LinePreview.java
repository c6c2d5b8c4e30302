/*
 * A line of text and a character offset in it.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class LinePreview {

	public String text;
	public int character;

}
