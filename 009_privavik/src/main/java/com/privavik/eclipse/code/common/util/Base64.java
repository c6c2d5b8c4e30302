package com.privavik.eclipse.code.common.util;

/**
 * Base64 text for the licence records and web requests, on the JDK's codec.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeToString(byte[] data, boolean lineSeparators) {
		return lineSeparators ? java.util.Base64.getMimeEncoder().encodeToString(data)
				: java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/** Decodes text that holds no line separators or other characters outside the alphabet. */
	public static byte[] decodeFast(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
