package com.privavik.eclipse.code;

import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.core.util.Base58ManualActivationEncoder;

import java.io.InputStream;
import java.security.Key;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Utility to manage some encryption details beyond the {@link RSAUtil} class and to provide
 * the interface between the GSDC and non-GSDC environments.
 */
public class ActivationCodeDecryptor {

	static {
		// Loaded once per class load; publicKey stays null if the resource is missing, reads
		// short, or fails to parse.
		publicKey = null;
		InputStream stream = ViperCore.class.getResourceAsStream("publicKey.bytes");
		if (stream != null) {
			try {
				// Buffer size comes from available(); fewer bytes than that leaves the key null.
				byte[] bytes = new byte[(int)stream.available()];
				int offset = 0;
				while (offset < bytes.length) {
					int read = stream.read(bytes, offset, bytes.length - offset);
					if (read < 0)
						break;
					offset += read;
				}
				boolean bytesNotRead = offset < bytes.length;
				stream.close();
				
				if (!bytesNotRead) {
					publicKey = RSAUtil.rsaLoadBinaryPublicKey(bytes);
				}
			} catch (Exception e) {
				ViperCore.getDefault().log("Unable to initialize ActivationCodeDecryptor", e);
			}
		}
	}
	
	/**
	 * No initializer here on purpose: static initializers run in textual order, so an initializer
	 * would overwrite the key set by the block above.
	 */
	private static Key publicKey;
	
	/**
	 * Handle the decryption according to whether we are active or not and whether we are
	 * decoding manual or automatic activations.
	 * 
	 * @param code the encoded data
	 * @return the decoded data
	 * 
	 * @throws CoreException if compatibility is known to failure with the current jvm startup options
	 */
	public static String decrypt(String code) throws CoreException {
		String result = null;
		GSDCController controller = GSDCController.getInstance();
		try {
			Key key = null;
			// While GSDC is active, the server key is decoded from the controller on every call;
			// otherwise the bundled key is used.
			if (controller.isActive())
				key = RSAUtil.rsaLoadHexEncodedPublicKey(controller.getActivationServerPublicKey());
			else
				key = publicKey;
			// Base58 codes are turned into bytes before decryption; any other code goes to RSAUtil
			// as a string.
			if (Base58ManualActivationEncoder.isBase58Code(code)) {
				byte[] decode = Base58ManualActivationEncoder.decode(code);
				byte[] decrypt = RSAUtil.decrypt(key, decode);
				result = new String(decrypt, CharsetConstants.CHARSET);
			} else {
				result = RSAUtil.decrypt(key, code);
			}
		} catch (Exception e) {
			// Only this message becomes a CoreException; any other failure is logged and null is
			// returned, so callers must handle null.
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("public key cannot be used to decrypt")) { //$NON-NLS-1$
				throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code", "Activation Error: Key could not be decoded due to incompatibilities with the IBM JVM. Re-launch Eclipse with -Dcom.ibm.crypto.provider.DoRSATypeChecking=false to allow activation to succeed.", e)); //$NON-NLS-1$
			}
			ViperCore.getDefault().log(
				"Activation Error: Cannot decode server response, likely due to only partial entry: " + e.getMessage(), e); //$NON-NLS-1$
		}
		return result;
	}
}
