/*
 * Checked exception for a source map that cannot be located, read, parsed or built.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap;

public class SourceMapException  extends Exception {

	private static final long serialVersionUID = 1L;

	public SourceMapException(String message, Throwable cause) {
		super(message, cause);
	}

}
