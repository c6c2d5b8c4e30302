/*
 * Holds only the encoding to use when resolving a file.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileResolveOptions {
	public String encoding;

}
