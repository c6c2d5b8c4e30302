package com.privavik.eclipse.core;

import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.util.Base58ManualActivationEncoder;

import java.io.InputStream;
import java.security.Key;

public class ActivationCodeDecryptor {
	
	private static Key publicKey = null;
	
	static {
		InputStream stream = null; 
		try {
			stream = ViperCore.class.getResourceAsStream("publicKey.bytes");
			if (stream != null) {
				boolean short_read = false;	
				byte[] input = new byte[ (int)(long)stream.available() ];
				int offset = 0;
				int numRead=0;
				while (offset < input.length && (numRead=stream.read(input,offset,input.length-offset)) >= 0) {
					offset += numRead;
				}
				if (offset < input.length) {
					short_read = true;
				}
				stream.close();
				if (!short_read) {
					publicKey = RSAUtil.rsaLoadBinaryPublicKey(input);
				}
			}
		} catch (Exception e) {
			ViperCore.getDefault().log("Unable to initialize ActivationCodeDecryptor", e);
		}
	}
	
	/** Decrypts an encoded activation code with the activation server's public key
	 * @param encodedString is a BASE-58 or otherwise encoded encrypted key
	 * @return original un-encrypted string output corresponding to the encoded input, or null if we cannot decode. Encoding handled automatically based on BASE-58 character set restrictions.
	 */
	public static String decrypt(String encodedString) {
		String decrypted = null;
		GSDCController ctrl = GSDCController.getInstance();
		try {
			Key key = (ctrl.isActive() ? RSAUtil.rsaLoadHexEncodedPublicKey(ctrl.getActivationServerPublicKey()) : publicKey);
			if (Base58ManualActivationEncoder.isBase58Code(encodedString)) {
				byte[] decoded = Base58ManualActivationEncoder.decode(encodedString);
				decrypted = new String(RSAUtil.decrypt(key, decoded));
			} else {
				decrypted = RSAUtil.decrypt(key, encodedString);
			}
		} catch (Exception e) {
			ViperCore.getDefault().log("Activation Error: Cannot decode server response, likely due to only partial entry: " + e.getMessage());
		}
		return decrypted;
	}
}
