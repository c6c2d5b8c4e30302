package com.privavik.eclipse.j2eedt.ui.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tag library database that pages and wizards look prefixes and descriptions up in. */
public class TLDInfoTest {

	@Test
	public void findsTagLibrariesByUriAndByPrefix() {
		TLDInfo core = TLDInfo.findByUri("http://java.sun.com/jsp/jstl/core");
		assertSame(TLDInfo.JSTL11_CORE_INFO, core);
		assertEquals("c", core.name);
		assertEquals("JSTL 1.1 Core", core.description);
		assertNull(TLDInfo.findByUri("http://example.org/no-such-taglib"));
		assertNull(TLDInfo.findByUri(null));
		// a prefix shared by several libraries finds the one whose description sorts first
		assertSame(TLDInfo.JSTL10_CORE_INFO, TLDInfo.findByName("c"));
		assertSame(TLDInfo.STRUTS11_HTML_INFO, TLDInfo.findByName("html"));
		assertNull(TLDInfo.findByName("nope"));
	}

	@Test
	public void findsJstl10RuntimeLibraryByItsOwnUri() {
		assertSame(TLDInfo.JSTL10_XMLRT_INFO, TLDInfo.findByUri("http://java.sun.com/jstl/xml_rt"));
		assertSame(TLDInfo.JSTL10_XML_INFO, TLDInfo.findByUri("http://java.sun.com/jstl/xml"));
	}

	@Test
	public void keepsTheDatabaseInDescriptionOrder() {
		for (int i = 1; i < TLDInfo.TLDS.length; i++) {
			assertTrue(TLDInfo.TLDS[i - 1].description + " / " + TLDInfo.TLDS[i].description,
					TLDInfo.TLDS[i - 1].description.compareTo(TLDInfo.TLDS[i].description) <= 0);
		}
		assertEquals(0, TLDInfo.JSTL10_CORE_INFO.compareTo("not a taglib"));
	}
}
