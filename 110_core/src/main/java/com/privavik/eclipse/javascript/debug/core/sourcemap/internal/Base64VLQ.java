package com.privavik.eclipse.javascript.debug.core.sourcemap.internal;

/**
 * Decodes the base64 variable-length quantities of a source map's mappings: each base64 digit
 * holds five value bits and a continuation bit (32); the lowest bit of the assembled value is the
 * sign.
 */
class Base64VLQ {
	private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final int CONTINUATION = 32;
	private static final int VALUE_MASK = 31;

	private Base64VLQ() {
	}

	static int decode(StringCharIterator in) {
		int result = 0;
		int shift = 0;
		int digit;
		do {
			if (!in.hasNext())
				throw new IllegalArgumentException("Unterminated value in source map mappings");
			char c = in.next();
			digit = DIGITS.indexOf(c);
			if (digit < 0)
				throw new IllegalArgumentException("Not a base64 digit in source map mappings: " + c);
			result += (digit & VALUE_MASK) << shift;
			shift += 5;
		} while ((digit & CONTINUATION) != 0);
		int magnitude = result >>> 1;
		return (result & 1) == 1 ? -magnitude : magnitude;
	}
}
