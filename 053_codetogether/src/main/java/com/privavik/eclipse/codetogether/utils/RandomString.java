package com.privavik.eclipse.codetogether.utils;

import java.security.SecureRandom;

/**
 * Random strings of a fixed length over letters and digits (or the symbols given), used for ids,
 * salts, nonces and codes.
 */
public class RandomString {
	public static final String alphanum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$
	private static final char[] SYMBOLS = alphanum.toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();
	private final char[] buf;
	private final char[] symbols;

	public RandomString(int length) {
		this(length, new String(SYMBOLS));
	}

	public RandomString(int length, String symbols) {
		if (length < 1)
			throw new IllegalArgumentException("length < 1: " + length); //$NON-NLS-1$
		buf = new char[length];
		this.symbols = symbols.toCharArray();
	}

	public String nextString() {
		for (int i = 0; i < buf.length; i++)
			buf[i] = symbols[RANDOM.nextInt(symbols.length)];
		return new String(buf);
	}
}
