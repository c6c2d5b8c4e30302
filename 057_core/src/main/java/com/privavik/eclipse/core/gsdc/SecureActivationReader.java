package com.privavik.eclipse.core.gsdc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * Reads the GSDC secure activation settings file. Every entry of the file
 * must be signed with a certificate whose public key matches the public key
 * embedded here. Will throw an error if the signature does not match or if
 * file parsing fails for any reason.
 */
public class SecureActivationReader {

    /** hex encoded X.509 RSA public key used to verify the entries */
    private static final String PUBLIC_KEY_HEX = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001";

    /** private ctor */
    private SecureActivationReader() {
    }

    /**
     * Read the secure activation file using the public key
     * 
     * @param file
     *            the file to load (must not be null)
     * @return properties contained in file
     * @throws Exception
     *             on file, key or signature verification errors
     */
    public static Properties readSecurely(File file) throws Exception {
        // configure our public key by parsing an X509 encoded key from hex
        char[] encodedKey = PUBLIC_KEY_HEX.toCharArray();
        // decodeHex throws DecoderException on an odd length or on non-hex characters.
        // generatePublic needs an X.509 SubjectPublicKeyInfo encoding.
        KeySpec publicKeySpec = new X509EncodedKeySpec(Hex.decodeHex(encodedKey));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

        // read the activation jar file
        XorInputStream in = new XorInputStream(new FileInputStream(file));

        // Passing true makes the stream check entry digests and signatures against the manifest as
        // entries are read.
        JarInputStream jis = new JarInputStream(in, true); // validate

        Properties properties = new Properties();

        JarEntry entry = null;
        byte[] buf = new byte[2048];

        while ((entry = jis.getNextJarEntry()) != null) {
            // META-INF holds the manifest and signature files, which are not signed themselves,
            // and directories carry no data, so neither is checked.
            boolean verifyEntry = !entry.getName().startsWith("META-INF/") && !entry.isDirectory();
            if (verifyEntry) {
                // process some special entries
                if ("activation.txt".equals(entry.getName())) {
                    // Properties.load reads the entry to its end without closing the jar stream. A
                    // second activation.txt entry would add to or overwrite these keys.
                    properties.load(jis);
                }
            } else {
                // make sure we read the whole jar stream to ensure
                // verification
                while (jis.read(buf) > 0)
                    ;
            }

            // after we read all the data, do a signature validation
            if (verifyEntry) {
                // A JarEntry reports certificates only after its data has been read through, so
                // the check comes after the read. A SecurityException here leaves the loop and
                // discards all properties.
                verifyEntrySignature(entry, publicKey);
            }
        }

        // return the properties found in the files
        return properties;
    }

    /** verifies the jar entry signature against our public key */
    private static void verifyEntrySignature(JarEntry entry, PublicKey expectedPublicKey) {
        Certificate[] certificates = entry.getCertificates();
        if (certificates == null || certificates.length == 0) {
            // When getCertificates gives none, falls back to every certificate in each signer's
            // certificate path.
            CodeSigner[] codeSign = entry.getCodeSigners();
            if (codeSign != null) {
                List<Certificate> certs = new ArrayList<Certificate>();
                for (CodeSigner codeSigner : codeSign) {
                    List<? extends Certificate> list2 = codeSigner.getSignerCertPath().getCertificates();
                    if (list2 != null) {
                        certs.addAll(list2);
                    }
                }
                certificates = certs.toArray(new Certificate[certs.size()]);
            }
        }
        if (certificates == null || certificates.length == 0) {
            throw new SecurityException("Entry [" + entry.getName() + "] must have at least one certificate");
        }
        PublicKey realPublicKey = null;
        for (Certificate certificate : certificates) {
            realPublicKey = certificate.getPublicKey();
            // Any certificate in any chain whose key equals the expected one accepts the entry.
            // The first match returns.
            if (realPublicKey.equals(expectedPublicKey)) {
                return;
            }
        }
        throw new SecurityException("Entry [" + entry.getName() + "] must have a valid certificate");
    }

    /**
     * Internal container class that just xors input bytes with the byte 0x2b
     */
    private static class XorInputStream extends FilterInputStream {
        XorInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int n = in.read();
            if (n < 0) {
                return n;
            }

            // n is in 0..255 here, so the result also stays in 0..255 and is never mistaken for
            // end of stream.
            return n ^ 0x2b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            if (n > 0) {
                for (int i = 0; i < n; ++i) {
                    // Only the n bytes actually filled, starting at off, are transformed. A return
                    // of 0 or -1 passes through unchanged.
                    b[i + off] ^= 0x2b;
                }
                return n;
            }
            return n;
        }
    };

}
