package com.privavik.eclipse.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;

public class PlatformUtilTest {

	@Test
	public void parsesBase64AndPlainDataUris() throws Exception {
		assertEquals("{\"version\":3}", PlatformUtil.parseDataUri(new URI("data:application/json;base64,eyJ2ZXJzaW9uIjozfQ==")));
		assertEquals("a b+c", PlatformUtil.parseDataUri(new URI("data:text/plain,a%20b+c")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsDataUriWithoutComma() throws Exception {
		PlatformUtil.parseDataUri(new URI("data:text/plain"));
	}

	@Test
	public void blankCountsAsEmpty() {
		assertTrue(PlatformUtil.isNullOrEmpty("  "));
		assertEquals("", PlatformUtil.emptyIfNull(" "));
		assertEquals(" a ", PlatformUtil.emptyIfNull(" a "));
		assertFalse(PlatformUtil.isValidEmail("user@host"));
		assertTrue(PlatformUtil.isValidEmail("user@host.org"));
	}
}
