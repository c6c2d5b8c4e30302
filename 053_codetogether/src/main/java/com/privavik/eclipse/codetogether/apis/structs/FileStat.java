/*
 * File metadata with optional child stats forming a tree; size is a boxed Long so it can be null,
 * and readonly starts false.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileStat {
	public String uri;

	public long lastModification;

	public boolean isDirectory;

	public boolean readonly = false;

	public FileStat[] children;

	public Long size;
}
