package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Encrypts what is sent to a whole team with an AES key made from the team password ("team|" +
 * iv|data), and decrypts what comes from a team member: team data, and data that a member sent to
 * this client alone with this client's public key (ClientEncryptor's "client|" and "clientsym|"
 * forms), which this client's private key opens.
 */
public class TeamEncryption implements IEncryptor, IDecryptor {
	private static final String TEAM = "team|";
	private static final String CLIENT = "client|";
	private static final String CLIENT_SYMMETRIC = "clientsym|";

	private final TeamKeyManager keyManager;
	private final Key teamKey;
	private final Cipher cipher;

	public TeamEncryption(TeamKeyManager keyManager, TeamID team) {
		this.keyManager = keyManager;
		try {
			teamKey = aesKey(keyManager.getTeamPassword(team));
			cipher = EncryptionUtil.getCipher();
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	@Override
	public synchronized String encrypt(String data) {
		return TEAM + EncryptionUtil.encrypt(data, false, cipher, teamKey);
	}

	/** Data in none of the three forms is not for this client: IllegalArgumentException. */
	@Override
	public synchronized String decrypt(String data) {
		try {
			if (data.startsWith(TEAM))
				return EncryptionUtil.decrypt(data.substring(TEAM.length()), false, cipher, teamKey);
			if (data.startsWith(CLIENT))
				return decryptRSA(data.substring(CLIENT.length()));
			if (data.startsWith(CLIENT_SYMMETRIC)) {
				// "<length of the RSA-wrapped password>/<wrapped password><iv|aes data>"
				String rest = data.substring(CLIENT_SYMMETRIC.length());
				int slash = rest.indexOf('/');
				int length = Integer.parseInt(rest.substring(0, slash));
				String password = decryptRSA(rest.substring(slash + 1, slash + 1 + length));
				return EncryptionUtil.decrypt(rest.substring(slash + 1 + length), false, EncryptionUtil.getCipher(),
						aesKey(password));
			}
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
		throw new IllegalArgumentException("Not team data");
	}

	/** SHA-256 of the password, cut to 16 bytes (AES-128), as ClientEncryptor makes it. */
	private static Key aesKey(String password) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
	}

	private String decryptRSA(String data) throws Exception {
		String pem = keyManager.getMyPrivateKey().replaceAll("\\n", "").replaceAll("\\r", "")
				.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "");
		Key privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		Cipher rsa = EncryptionUtil.getKeyBasedCipher();
		rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1",
				new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT));
		return new String(rsa.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
