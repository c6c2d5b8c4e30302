/*
 * Encoding plus encrypted and compressed flags for writing file content; flags are false unless
 * set.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileSetContentOptions {
	public String encoding;
	
	public boolean encrypted;

	public boolean compressed;

}
