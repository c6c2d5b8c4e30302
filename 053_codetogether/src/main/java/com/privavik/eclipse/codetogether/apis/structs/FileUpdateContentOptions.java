/*
 * Two encoding strings for updating file content.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileUpdateContentOptions {
	public String encoding;
	public String overwriteEncoding;
}
