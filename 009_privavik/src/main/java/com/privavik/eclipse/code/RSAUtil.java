package com.privavik.eclipse.code;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HexFormat;

import javax.crypto.Cipher;

/**
 * RSA for reading what the activation server signs with its private key: load the server's
 * public key and open a block with it. No private key and no server key ship with this build.
 */
final class RSAUtil {

	private RSAUtil() {
	}

	static Key rsaLoadBinaryPublicKey(byte[] encoded) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	static Key rsaLoadHexEncodedPublicKey(String hex) throws Exception {
		return rsaLoadBinaryPublicKey(HexFormat.of().parseHex(hex));
	}

	static byte[] decrypt(Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	static String decrypt(Key key, String hex) throws Exception {
		return new String(decrypt(key, HexFormat.of().parseHex(hex)));
	}
}
