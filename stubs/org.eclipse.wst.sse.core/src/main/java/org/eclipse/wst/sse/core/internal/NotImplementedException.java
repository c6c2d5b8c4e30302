// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): thrown by an operation that is not implemented.
package org.eclipse.wst.sse.core.internal;

public class NotImplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super();
	}

	public NotImplementedException(String message) {
		super(message);
	}
}
