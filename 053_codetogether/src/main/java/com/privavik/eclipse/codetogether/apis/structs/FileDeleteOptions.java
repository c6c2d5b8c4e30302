/*
 * Single flag for a file delete; false unless set.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileDeleteOptions {
	public boolean moveToTrash;
}
