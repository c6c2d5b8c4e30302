package com.privavik.eclipse.code.core.common;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Signs content with its MD5 digest, as lower-case hex.
 */
public class BinarySignatureService {

	public static String calculateBinarySignature(byte[] content) {
		return DigestUtils.md5Hex(content);
	}
}
