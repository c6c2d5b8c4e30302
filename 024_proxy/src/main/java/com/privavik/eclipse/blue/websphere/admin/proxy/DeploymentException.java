package com.privavik.eclipse.blue.websphere.admin.proxy;

/**
 * A failure to connect to, deploy to or control a WebSphere server, with the server's message or
 * the exception that caused it.
 */
public class DeploymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeploymentException(Throwable cause) {
		super(cause);
	}
}
