/*
 * Integer argument holding the port to attach to, stored under the name "port" that attach reads
 * back.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

public class PortArgument implements Connector.IntegerArgument {
	private static final long serialVersionUID = -1954469572907116388L;
	private int port;
	public static final String PORT = "port";
	public PortArgument(int port) {
		setValue(port);
	}

	public int intValue() {
		return port;
	}

	/**
	 * Anything above zero passes, matching min 1 and max Integer.MAX_VALUE, while 0 and -5 fail.
	 */
	public boolean isValid(int intValue) {
		if (intValue > 0) {
			return true;
		}
		return false;
	}

	public int max() {
		return Integer.MAX_VALUE;
	}

	public int min() {
		return 1;
	}

	/**
	 * Stores the value without checking isValid, so the constructor and callers may set 0 or a
	 * negative port.
	 */
	public void setValue(int port) {
		this.port = port;
	}
	public String description() {
		return "The port on the host machine to try attaching to.";
	}
	public boolean isValid(String value) {
		try {
			int intValue = Integer.parseInt(value);
			return isValid(intValue);
		} catch (NumberFormatException e) {
			return false;
		}
	}
	public String label() {
		return "Port:";
	}
	public boolean mustSpecify() {
		return true;
	}
	public String name() {
		return PORT;
	}
	/**
	 * For "abc", parseInt throws NumberFormatException, which is rethrown as
	 * IllegalArgumentException with the same message.
	 */
	public void setValue(String value) {
		try {
			int intValue = Integer.parseInt(value);
			setValue(intValue);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(nfe.getMessage());
		}		
	}
	public String value() {
		return Integer.toString(port);
	}

}
