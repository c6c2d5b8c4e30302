/*
 * Boolean switches for a file copy request; each is false unless set.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileCopyOptions {
	public boolean overwrite;
	public boolean recursive;

	public boolean openTarget;
}
