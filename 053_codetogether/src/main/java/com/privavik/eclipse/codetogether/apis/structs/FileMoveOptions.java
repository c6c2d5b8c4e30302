/*
 * Single overwrite flag for a file move; false unless set.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileMoveOptions {
	public boolean overwrite;
}
