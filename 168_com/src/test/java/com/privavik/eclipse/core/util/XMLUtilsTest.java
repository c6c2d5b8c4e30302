package com.privavik.eclipse.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class XMLUtilsTest {

	private final XMLUtils utils = new XMLUtils(null, "test.xml: ");

	private File write(String text) throws Exception {
		File f = File.createTempFile("xmlutils", ".xml");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	@Test
	public void parsesFileAndReadsAttributesAndText() throws Exception {
		Element root = utils.parse(write("<config name=\"a\"><value> 42 </value></config>"));
		utils.checkRootElement(root, "config");
		assertEquals("a", utils.getAttribute(root, "name"));
		assertEquals("42", utils.readTextContents(utils.children(root).get(0)));
	}

	@Test
	public void missingAttributeNamesElementAndAttribute() throws Exception {
		Element root = utils.parse(write("<config/>"));
		try {
			utils.getAttribute(root, "name");
			fail();
		} catch (PrivavikCoreException e) {
			assertEquals("test.xml: Element <config> is missing required attribute name", e.getMessage());
		}
	}

	@Test
	public void wrongRootIsRefused() throws Exception {
		Element root = utils.parse(write("<other/>"));
		try {
			utils.checkRootElement(root, "config");
			fail();
		} catch (PrivavikCoreException e) {
			assertEquals("test.xml: Only <config> allowed as a root element.", e.getMessage());
		}
	}

	@Test
	public void brokenFileGivesItsPathAndTheParseErrorAsCause() throws Exception {
		File f = write("<config>");
		try {
			utils.parse(f);
			fail();
		} catch (PrivavikCoreException e) {
			assertEquals("Error while parsing XML file " + f.getAbsolutePath() + ".", e.getMessage());
			assertTrue(e.getCause() instanceof SAXParseException);
			assertSame(e, e.asCoreException().getStatus().getException());
		}
	}
}
