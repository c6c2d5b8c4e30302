package com.privavik.eclipse.code.common.util;

/**
 * Encrypts and decrypts the credentials the user chose to remember, under a pass phrase tied to
 * the user's account on this machine.
 */
public final class Util {

	private Util() {
	}

	private static StringEncrypter encrypter() throws StringEncrypter.EncryptionException {
		return new StringEncrypter(System.getProperty("user.name", "") + '@' + System.getProperty("user.home", ""));
	}

	public static String encrypt(String text) throws StringEncrypter.EncryptionException {
		return encrypter().encrypt(text);
	}

	public static String decrypt(String encrypted) throws StringEncrypter.EncryptionException {
		return encrypter().decrypt(encrypted);
	}
}
