/*
 * Strings to leave out of a file watch.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileWatchOptions {
	public String[] ignored;
}
