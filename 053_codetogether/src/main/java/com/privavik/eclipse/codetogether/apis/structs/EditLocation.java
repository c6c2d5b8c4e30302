/*
 * A URI and range marking where an edit happened.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Range;

import org.eclipse.core.runtime.IPath;

public class EditLocation {
	public String uri;
	public Range range;
	
	/**
	 * Transient, so serializers honoring the modifier, such as Gson by default, omit this local
	 * path.
	 */
	public transient IPath path;	

}
