package com.privavik.eclipse.sqlexplorer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The encrypter of the SQL explorer's stored passwords.
 */
public class DataCacheTest {

	@Test
	public void aPasswordWithAccentsDecryptsAsItWasSaved() throws Exception {
		DataCache.StringEncrypter encrypter = new DataCache.StringEncrypter(DataCache.StringEncrypter.DES_ENCRYPTION_SCHEME);
		assertEquals("pässwörd", encrypter.decrypt(encrypter.encrypt("pässwörd")));
	}
}
