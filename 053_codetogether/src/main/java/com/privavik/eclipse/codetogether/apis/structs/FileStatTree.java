/*
 * Compact file tree with roots, a payload id and size, and filter flags recording whether children
 * were dropped for count or depth.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileStatTree {
	/**
	 * Distinct bit values, so filterFlags can carry both at once.
	 */
	public final static int FILTERED_TOO_MANY_CHILDREN = 1;
	public final static int FILTERED_TOO_DEEP = 2;
	
	public int filterFlags;
	
	public String payloadId;
	
	public int payloadSize;

	public FileStatCompact[] roots;
}
