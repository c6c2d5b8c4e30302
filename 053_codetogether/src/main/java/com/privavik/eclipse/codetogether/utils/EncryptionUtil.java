/*
 * Encrypts and decrypts strings and byte arrays with AES-GCM, supplies an RSA-OAEP cipher, and
 * formats key pairs as PEM text. getEncryptionAvailability runs a round-trip self-test once and
 * caches whether the default JCE provider, Bouncy Castle or neither works; getCipher reads that
 * cached answer to pick the provider. The encrypt and decrypt methods come in matching pairs with
 * their own formats: "base64(iv)|base64(ciphertext)" text, a one-byte IV length prefix, or a bare
 * 16-byte IV prefix. Each method that uses a Cipher locks on it, so init, doFinal and getIV are
 * not interleaved between threads sharing one instance.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.google.common.base.Splitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptionUtil {

  public enum EncryptionAvailability {
    NATIVE, BOUNCYCASTLE, NONE
  }

  /**
   * Self-test result; null until getEncryptionAvailability first runs, then reused by every later
   * call.
   */
  private static EncryptionAvailability encryptionAvailability;

  /**
   * May trigger the self-test on first use; any answer other than BOUNCYCASTLE, NONE included,
   * gives a default-provider cipher.
   */
  public static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    if (getEncryptionAvailability() == EncryptionAvailability.BOUNCYCASTLE) {
      return Cipher.getInstance("AES/GCM/NoPadding", new BouncyCastleProvider());
    } else {
      return Cipher.getInstance("AES/GCM/NoPadding");
    }
  }
  
  public static Cipher getKeyBasedCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    return Cipher.getInstance("RSA/ECB/OAEPPadding");
  }

  public static EncryptionAvailability getEncryptionAvailability() {
    if (encryptionAvailability == null) {
      char[] testpassword = "1234".toCharArray();
      SecretKeySpec testkey;
      try {
        // The test key is SHA-256 of the test password followed by the core UUID, cut to 16 bytes
        // for AES-128; a failure here sets NONE without testing any cipher.
        byte[] key = (new String(testpassword) + CodeTogetherCore.getUUID()).getBytes(StandardCharsets.UTF_8);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        key = sha.digest(key);
        key = Arrays.copyOf(key, 16); // use only first 128 bit
        testkey = new SecretKeySpec(key, "AES");
      } catch (Exception e) {
        encryptionAvailability = EncryptionAvailability.NONE;
        return encryptionAvailability;
      }
      try {
        Cipher testCipher = Cipher.getInstance("AES/GCM/NoPadding");
        final boolean encriptionAvailable = "test".equals(decrypt(encrypt("test", false, testCipher, testkey), false,
            testCipher, testkey));
        if (encriptionAvailable) {
          encryptionAvailability = EncryptionAvailability.NATIVE;
        } else {
          encryptionAvailability = EncryptionAvailability.NONE;
        }
      } catch (Exception e) {
        // Only an AEADBadTagException from the native round trip leads to the Bouncy Castle retry;
        // any other exception, or a result other than "test", gives NONE.
        if (e instanceof AEADBadTagException) {
          try {
            Cipher testCipher = Cipher.getInstance("AES/GCM/NoPadding", new BouncyCastleProvider());
            final boolean encriptionAvailable = "test".equals(decrypt(encrypt("test", false, testCipher, testkey),
                false, testCipher, testkey));
            if (encriptionAvailable) {
              encryptionAvailability = EncryptionAvailability.BOUNCYCASTLE;
            } else {
              encryptionAvailability = EncryptionAvailability.NONE;
            }
          } catch (Exception e2) {
            CodeTogetherCore.log("End-to-end encryption services test failed", e2);
            encryptionAvailability = EncryptionAvailability.NONE;
          }
        } else {
          encryptionAvailability = EncryptionAvailability.NONE;
        }
      }
    }
    return encryptionAvailability;
  }

  public static String encrypt(String raw, boolean compress, javax.crypto.Cipher cipher, Key key) {
    return encrypt(raw, compress, cipher, key, true);
  }

  /**
   * Gzips first when compress is set, then encrypts under the cipher lock. With initCipher false
   * the caller must already have initialised the cipher. The result is the base64 IV, a '|', then
   * the base64 ciphertext; the IV and bar are left out when the cipher reports no IV.
   */
  public static String encrypt(String raw, boolean compress, javax.crypto.Cipher cipher, Key key, boolean initCipher) {
    try {
      byte[] data = raw.getBytes(StandardCharsets.UTF_8);

      if (compress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 3);
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        data = out.toByteArray();
      }

      byte[] encrypted;
      byte[] iv;
      synchronized (cipher) {
        if (initCipher) {
          cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        }
        encrypted = cipher.doFinal(data);
        iv = cipher.getIV();
      }

      StringBuffer buf = new StringBuffer();
      if (iv != null) {
        buf.append(Base64.getEncoder().encodeToString(iv));
        buf.append('|');
      }
      buf.append(Base64.getEncoder().encodeToString(encrypted));
      return buf.toString();
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  /**
   * Expects the "iv|ciphertext" form produced by encrypt; the IV is the GCM nonce with a 128-bit
   * tag, so a wrong key or altered text fails in doFinal and the exception goes to
   * Exceptions.sneakyThrow.
   */
  public static String decrypt(String encrypted, boolean decompress, javax.crypto.Cipher cipher, Key key) {
    try {
      String[] elements = encrypted.split("\\|");
      byte[] iv = Base64.getDecoder().decode(elements[0]);
      byte[] message = Base64.getDecoder().decode(elements[1]);

      GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
      byte[] result;
      synchronized (cipher) {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, ivspec);
        result = cipher.doFinal(message);
      }

      // Scanning back from the end, the first nonzero byte at index 1 or higher becomes the last
      // byte kept; for [0x74, 0x65, 0, 0], index 1 is nonzero, so the result becomes [0x74, 0x65].
      for (int i = result.length - 1; i > 0; i--) {
        if (result[i] != 0) {
          result = Arrays.copyOf(result, i + 1);
          break;
        }
      }

      if (decompress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(result.length * 3);
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(result));
        byte[] buffer = new byte[65536];
        // A read failure ends the loop, and the output keeps whatever was inflated before it.
        try {
          int bytesRead;
          while ((bytesRead = gz.read(buffer)) > 0) {
            if (bytesRead > 0) {
              out.write(buffer, 0, bytesRead);
            }
          }
        } catch (Exception e) {
          /* eat exception */ }
        gz.close();
        result = out.toByteArray();
      }

      return new String(result, StandardCharsets.UTF_8);
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  /**
   * Init in encrypt mode with no parameters lets the provider pick the IV, which getIV then reads
   * back under the same lock.
   */
  public static byte[] encryptBytes(byte[] data, Cipher cipher, Key key) {
    try {
      byte[] encrypted;
      byte[] iv;
      synchronized (cipher) {
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        encrypted = cipher.doFinal(data);
        iv = cipher.getIV();
      }

      // The layout is one IV-length byte, the IV, then the ciphertext; a 12-byte IV and 20
      // ciphertext bytes give 33 bytes, starting with 12.
      int capacity = 1 + iv.length + encrypted.length;
      ByteBuffer result = ByteBuffer.allocate(capacity);
      result.put((byte) iv.length);
      result.put(iv);
      result.put(encrypted);
      // After the puts, position equals limit, so compact moves nothing and resets the position to
      // 0, letting the next get copy the whole buffer.
      result.compact();

      byte[] rawData = new byte[capacity];
      result.get(rawData);
      return rawData;
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  /**
   * Reverses encryptBytes: it reads the length byte, then passes the IV and ciphertext to
   * decryptBytes without decompression.
   */
  public static byte[] decryptBytesRaw(byte[] data, Cipher cipher, SecretKey key) {
    ByteBuffer buffer = ByteBuffer.wrap(data);
    int ivLength = buffer.get();
    try {
      byte[] remaining = new byte[buffer.remaining()];
      buffer.get(remaining, 0, remaining.length);
      return decryptBytes(remaining, false, cipher, key, ivLength);
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  /**
   * For data with a bare 16-byte IV in front of the ciphertext and no length byte.
   */
  public static byte[] decryptBytesForUpload(byte[] data, boolean decompress, javax.crypto.Cipher cipher,
      Key key) {
    try {
      return decryptBytes(data, decompress, cipher, key, 16);
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  /**
   * Splits data at ivLength into IV and ciphertext and decrypts with a 128-bit GCM tag. Unlike
   * decrypt, it neither trims trailing zeros nor swallows errors while gunzipping.
   */
  public static byte[] decryptBytes(byte[] data, boolean decompress, javax.crypto.Cipher cipher, Key key,
      int ivLength) {
    try {
      byte[] iv = Arrays.copyOfRange(data, 0, ivLength);
      byte[] message = Arrays.copyOfRange(data, ivLength, data.length);

      byte[] result = null;
      GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
      synchronized (cipher) {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, ivspec);
        result = cipher.doFinal(message);
      }

      if (decompress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(result.length * 3);
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(result));
        byte[] buffer = new byte[65536];
        int bytesRead;
        while ((bytesRead = gz.read(buffer)) > 0) {
          if (bytesRead > 0) {
            out.write(buffer, 0, bytesRead);
          }
        }
        return out.toByteArray();
      }
      return result;

    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  public static String getPublicKeyPEM(KeyPair kp) {
    return formatPEM(kp.getPublic().getEncoded(), "PUBLIC");
  }

  public static String getPrivateKeyPEM(KeyPair kp) {
    return formatPEM(kp.getPrivate().getEncoded(), "PRIVATE");
  }

  /**
   * Wraps the base64 text at 64 characters between BEGIN and END lines named after keyName; the
   * END line has no trailing newline. A 294-byte key gives 392 characters: six full rows and one
   * row of 8.
   */
  public static String formatPEM(byte[] data, String keyName) {
    String publicKeyContent = Base64.getEncoder().encodeToString(data);

    StringBuffer publicKeyFormatted = new StringBuffer("-----BEGIN " + keyName + " KEY-----\n");
    for (String row : Splitter.fixedLength(64).split(publicKeyContent)) {
      publicKeyFormatted.append(row);
      publicKeyFormatted.append('\n');
    }
    publicKeyFormatted.append("-----END " + keyName + " KEY-----");
    String publicKey = publicKeyFormatted.toString();
    return publicKey;
  }
}
