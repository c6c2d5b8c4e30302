// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a failed Tern request.
package tern;

public class TernException extends Exception {
	private static final long serialVersionUID = 1L;

	public TernException(String message) {
		super(message);
	}

	public TernException(Throwable cause) {
		super(cause);
	}
}
