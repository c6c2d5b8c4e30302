package com.privavik.eclipse.code.activation;

import java.util.Objects;

/**
 * A system identifier: version, host name code, processor code, MAC address and disk serial,
 * written as one code with the fields joined by '-'.
 */
public class SystemId {
	public static final int HD_FIELD_LENGTH = 4;

	private final int version;
	private final String hostName;
	private final String processor;
	private final String macAddr;
	private final String hdSerialId;

	public SystemId(int version, String hostName, String processor, String macAddr, String hdSerialId) {
		this.version = version;
		this.hostName = hostName;
		this.processor = processor;
		this.macAddr = macAddr;
		this.hdSerialId = hdSerialId;
	}

	public static SystemId fromCode(String code) throws InvalidSystemDataException {
		String[] f = code == null ? new String[0] : code.trim().split("-", -1);
		if (f.length != 5)
			throw new InvalidSystemDataException("Invalid system identifier: " + code);
		try {
			return new SystemId(Integer.parseInt(f[0]), empty(f[1]), empty(f[2]), empty(f[3]), empty(f[4]));
		} catch (NumberFormatException e) {
			throw new InvalidSystemDataException("Invalid system identifier: " + code);
		}
	}

	private static String empty(String s) {
		return s.isEmpty() ? null : s;
	}

	public boolean matches(SystemId other) {
		return other != null && Objects.equals(hostName, other.hostName) && Objects.equals(processor, other.processor)
				&& Objects.equals(macAddr, other.macAddr) && Objects.equals(hdSerialId, other.hdSerialId);
	}

	public boolean hasMACAddr() {
		return macAddr != null;
	}

	public String getMACAddr() {
		return macAddr;
	}

	public boolean hasHDSerialId() {
		return hdSerialId != null;
	}

	public String getHDSerialId() {
		return hdSerialId;
	}

	public String getCode() {
		return version + "-" + n(hostName) + "-" + n(processor) + "-" + n(macAddr) + "-" + n(hdSerialId);
	}

	private static String n(String s) {
		return s == null ? "" : s;
	}
	public String toString() {
		return getCode();
	}
}
