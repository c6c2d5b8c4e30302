// Stand-in for the JavaScript development tools runtime API (org.eclipse.wst.jsdt.core), which no registry serves:
// only the members the parts call.
package org.eclipse.wst.jsdt.core;

/** Thrown by an operation that its implementation does not support. */
public class UnimplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnimplementedException() {
	}

	public UnimplementedException(String message) {
		super(message);
	}
}
