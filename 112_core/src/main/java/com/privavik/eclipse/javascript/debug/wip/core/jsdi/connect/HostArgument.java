package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

/**
 * The host a connector attaches to. A null host starts as "localhost".
 */
public class HostArgument implements Connector.Argument {
	private static final long serialVersionUID = 1L;

	public static final String HOST = "host"; //$NON-NLS-1$

	private String host;

	public HostArgument(String host) {
		setValue(host);
	}

	public String description() {
		return "The name of the host machine to attach to.";
	}

	public String label() {
		return "Host:";
	}

	public boolean mustSpecify() {
		return true;
	}

	public String name() {
		return HOST;
	}

	public void setValue(String host) {
		this.host = host == null ? "localhost" : host; //$NON-NLS-1$
	}

	public String value() {
		return host;
	}

	/**
	 * Any non-blank text is accepted.
	 */
	public boolean isValid(String value) {
		return value != null && !value.trim().isEmpty();
	}
}
