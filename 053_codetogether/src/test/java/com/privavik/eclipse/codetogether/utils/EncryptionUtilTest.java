package com.privavik.eclipse.codetogether.utils;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Bytes a participant sends through a forwarded port, encrypted and read back on the other side. */
public class EncryptionUtilTest {

	@Test
	public void trailingZeroBytesSurvive() throws Exception {
		SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		byte[] data = { 1, 2, 0, 0 };
		assertArrayEquals(data, EncryptionUtil.decryptBytesRaw(EncryptionUtil.encryptBytes(data, cipher, key), cipher, key));
	}
}
