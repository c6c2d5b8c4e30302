/*
 * Array of file URIs, nothing more.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileRevisions {

	public String[] uris;

}
