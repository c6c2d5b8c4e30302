/*
 * One file change: its URI and a type that is one of UPDATED, ADDED or DELETED.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileChange {
	public final static int UPDATED = 0;
	public final static int ADDED = 1;
	public final static int DELETED = 2;
	
	public String uri;

	public int type;	
}
