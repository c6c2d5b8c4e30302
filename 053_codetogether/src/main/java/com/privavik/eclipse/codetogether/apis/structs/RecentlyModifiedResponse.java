/*
 * Wraps the edit locations of recently modified files.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class RecentlyModifiedResponse {
	public EditLocation[] modifiedFiles;
}
