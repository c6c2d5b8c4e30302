package com.privavik.eclipse.j2eedt.ui.wizard;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The web.xml that the new web project wizard writes follows the specification level chosen on its
 * page: a DTD for J2EE 1.3 (Servlet 2.3), the J2EE schema for 1.4, the Java EE schema from 5 on.
 */
public class NewWebProjectWizardTest {

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void descriptorFollowsTheSpecificationLevel() throws Exception {
		String j2ee13 = NewWebProjectWizard.webXml("shop", "2.3");
		assertTrue(j2ee13, j2ee13.contains("web-app_2_3.dtd"));
		assertTrue(j2ee13, j2ee13.contains("<web-app>\n"));

		Document j2ee14 = parse(NewWebProjectWizard.webXml("shop", "2.4"));
		assertTrue("http://java.sun.com/xml/ns/j2ee".equals(j2ee14.getDocumentElement().getNamespaceURI()));
		assertTrue("2.4".equals(j2ee14.getDocumentElement().getAttribute("version")));

		Document javaEE6 = parse(NewWebProjectWizard.webXml("shop", "3.0"));
		assertTrue("http://java.sun.com/xml/ns/javaee".equals(javaEE6.getDocumentElement().getNamespaceURI()));
		assertTrue(javaEE6.getDocumentElement().getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation")
				.endsWith("web-app_3_0.xsd"));
		assertTrue("shop".equals(javaEE6.getElementsByTagNameNS("*", "display-name").item(0).getTextContent()));
	}

	@Test
	public void aProjectNamedWithAnAmpersandGetsAWellFormedDescriptor() throws Exception {
		Document doc = parse(NewWebProjectWizard.webXml("R&D", "2.5"));
		assertTrue("R&D".equals(doc.getElementsByTagNameNS("*", "display-name").item(0).getTextContent()));
	}
}
