/*
 * Encrypts strings sent to one team client and tags each result with its format. The constructor
 * turns the client's PEM public key into an RSA key and prepares both ciphers. encrypt() uses RSA
 * alone for short data; longer data is AES-encrypted under a key hashed from a fresh random
 * password, and only that password is RSA-encrypted. The ciphers are shared fields that are set up
 * again on each call, so encrypt() is synchronized.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Provides a combination of RSA / AES encryption methods for data sent to a
 * team client.
 */
public class ClientEncryptor implements IEncryptor
{
	private Cipher clientCipher;
	private RSAPublicKey clientKey;
	private RandomString symmetricKeyGenerator;
	private Cipher symmetricCipher;
	/**
	 * Most UTF-8 bytes that encrypt() sends through RSA alone; anything longer takes the symmetric
	 * path.
	 */
	private int maxEncryptLength;

	public ClientEncryptor( TeamKeyManager keyManager, TeamClient client )
	{
		try
		{
			String publicKeyContent = keyManager.getPublicKeyFor( client );
			// The Base64 decoder below rejects line breaks and PEM header lines, so they are
			// stripped first.
			publicKeyContent = publicKeyContent.replaceAll( "\\n", "" ).replaceAll( "\\r", "" );
			publicKeyContent = publicKeyContent.replace( "-----BEGIN PUBLIC KEY-----", "" );
			publicKeyContent = publicKeyContent.replace( "-----END PUBLIC KEY-----", "" );

			KeyFactory kf = KeyFactory.getInstance( "RSA" );
			X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(
					Base64.getDecoder( ).decode( publicKeyContent ) );
			clientKey = (RSAPublicKey) kf.generatePublic( keySpecX509 );
			clientCipher = EncryptionUtil.getKeyBasedCipher( );
			
			// Largest payload sent with RSA alone (OAEP with SHA-256). For example, a 2048-bit
			// modulus gives 256 - 66 = 190 bytes.
			maxEncryptLength = clientKey.getModulus().bitLength() / 8 - 66;
			
			// Makes the random password for each long message.
			symmetricKeyGenerator = new RandomString( 80 );
			symmetricCipher = EncryptionUtil.getCipher( );
		}
		catch( Exception e )
		{
			// Failures are only logged, so fields not yet set stay null and maxEncryptLength stays
			// 0.
			CodeTogetherCore.log( e );
		}
	}

	@Override
	synchronized public String encrypt( String data )
	{
		// Measures UTF-8 bytes, not chars, because RSA limits bytes.
		int length = data.getBytes(StandardCharsets.UTF_8).length;
		// With a 2048-bit key, 190 bytes go through RSA directly and 191 bytes use the AES path.
		if ( length <= maxEncryptLength) {
			return new StringBuilder("client|").append( encryptRSA( data ) ).toString( );
		} else {
			// too long for RSA: encrypt with a random AES key and send that key RSA-encrypted
			try
			{
				// The receiver is sent the password, not the AES key, so it must hash and truncate
				// the password the same way to get the key.
				String password = symmetricKeyGenerator.nextString();
				byte[] key = password.getBytes( StandardCharsets.UTF_8 );
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				key = sha.digest( key );
		        // Keeps the first 16 of the 32 digest bytes, which gives an AES-128 key.
		        key = Arrays.copyOf( key, 16 );
		        SecretKeySpec encryptKey = new SecretKeySpec( key, "AES" );
	            String longData = EncryptionUtil.encrypt( data, false, symmetricCipher, encryptKey );
	            String symmetricKey = encryptRSA(password);
				// The key and the data are joined with no separator, so the length before "/"
				// tells the receiver where the key ends.
				return new StringBuilder("clientsym|").append( symmetricKey.length() )
						     .append("/")
						     .append( symmetricKey )
						     .append( longData )
						     .toString( );
			}
			catch( Exception e )
			{
				// Rethrows checked exceptions without declaring them.
				throw Exceptions.sneakyThrow( e );
			}
		}
	}

	/**
	 * The cipher is set up again on every call because it is shared with no fixed state; the
	 * SHA-256 digest and MGF1 give the 66-byte overhead used for maxEncryptLength.
	 */
	protected String encryptRSA( String data )
	{
		OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1",
		         new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT);
		try
		{
			clientCipher.init( Cipher.ENCRYPT_MODE, clientKey, oaepParams );
		}
		catch( Exception e )
		{
			throw Exceptions.sneakyThrow( e );
		}
		return EncryptionUtil.encrypt( data, false, clientCipher, clientKey, false );
	}
}
