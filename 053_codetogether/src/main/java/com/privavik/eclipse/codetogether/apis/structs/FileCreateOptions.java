/*
 * Options for creating a file: content and encoding strings, plus encrypted and compressed flags
 * that are false unless set.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileCreateOptions {
	public String content;
	public String encoding;
	public boolean encrypted;
	public boolean compressed;
}
