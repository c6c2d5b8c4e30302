package com.privavik.eclipse.code.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text the user saved (such as a remembered password) with AES under a key derived
 * from a pass phrase, and decrypts it again. The result is Base64 text holding the nonce and the
 * cipher text.
 */
public class StringEncrypter {

	private static final int NONCE_LENGTH = 12;

	private final SecretKeySpec key;

	public StringEncrypter(String passPhrase) throws EncryptionException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String encrypt(String text) throws EncryptionException {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			new SecureRandom().nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, all, NONCE_LENGTH, sealed.length);
			return Base64.encodeToString(all, false);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encrypted) throws EncryptionException {
		try {
			byte[] all = Base64.decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(all, NONCE_LENGTH, all.length - NONCE_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static class EncryptionException extends Exception {
		private static final long serialVersionUID = 1L;

		public EncryptionException(Throwable cause) {
			super(cause);
		}
	}
}
