/*
 * A named local port that can be listed, shared and shown with a label. Only name and port are
 * final; the sharing, exposed-port, manual and open flags are changed through setters.
 */
package com.privavik.eclipse.codetogether.ports;

import java.text.MessageFormat;

public class PortDetail implements Comparable<PortDetail>{
	private final String name;
	private final int port;
	private transient boolean shared;
	private transient Integer exposedPort;
	private transient boolean manual;
	private transient boolean open;

	public PortDetail(String name, int port){
		this.name=name;
		this.port=port;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isShared() {
		return shared;
	}
	
	/**
	 * String.valueOf keeps MessageFormat from adding locale grouping, so port 3000 gives "3000 ::
	 * web" and not "3,000 :: web".
	 */
	@Override
	public String toString(){
		return MessageFormat
				.format("{0} :: {1}", String.valueOf(port), name);
	}

	/**
	 * When exposedPort is 9000, the label is "Local Server Running on 9000 :: web"; otherwise it
	 * is the same as toString.
	 */
	public String getLabelIdentifier() {
		if (exposedPort!=null)
			return MessageFormat.format("Local Server Running on {0} :: {1}", String.valueOf(exposedPort), name);
		else
			return toString();
	}
	
	/**
	 * Ordering uses the port number alone, while equals also compares manual and open, so a
	 * TreeSet treats two entries with the same port as duplicates.
	 */
	@Override
	public int compareTo(PortDetail o) {
		return Integer.valueOf(port).compareTo(Integer.valueOf(o.port));
	}

	public Integer getExposedPort() {
		return exposedPort;
	}

	public void setExposedPort(Integer exposedPort) {
		this.exposedPort = exposedPort;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * 1231 and 1237 are the values Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (manual ? 1231 : 1237);
		result = prime * result + (open ? 1231 : 1237);
		result = prime * result + port;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PortDetail other = (PortDetail) obj;
		if (manual != other.manual)
			return false;
		if (open != other.open)
			return false;
		if (port != other.port)
			return false;
		return true;
	}
}
