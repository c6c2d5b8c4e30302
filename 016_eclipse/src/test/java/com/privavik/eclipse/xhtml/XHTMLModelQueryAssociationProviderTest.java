package com.privavik.eclipse.xhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The declarations that the XHTML model query finds for a page's elements: the HTML ones, with the product's
 * attribute overrides for XHTML and Facelets elements.
 */
public class XHTMLModelQueryAssociationProviderTest {

	private static Element element(String xml, String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document page = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return (Element) page.getElementsByTagName(name).item(0);
	}

	@Test
	public void xhtmlFormDeclarationCarriesTheJsfcOverride() throws Exception {
		XHTMLModelQueryAssociationProvider provider = new XHTMLModelQueryAssociationProvider(new CMDocumentCache(), null);
		String page = "<html xmlns='http://www.w3.org/1999/xhtml'><body><form/><div/></body></html>";

		CMElementDeclaration form = provider.getCMElementDeclaration(element(page, "form"));
		assertNotNull(form.getAttributes().getNamedItem("jsfc"));
		assertNotNull(form.getAttributes().getNamedItem("action")); // HTML's own attributes stay
		assertNull(provider.getCMElementDeclaration(element(page, "div")).getAttributes().getNamedItem("jsfc"));
	}

	@Test
	public void prefixedElementOfNoKnownTagLibraryHasNoDeclaration() throws Exception {
		XHTMLModelQueryAssociationProvider provider = new XHTMLModelQueryAssociationProvider(new CMDocumentCache(), null);
		Element tag = element("<html xmlns:x='urn:unknown'><body><x:tag/></body></html>", "x:tag");

		assertNull(provider.getCMElementDeclaration(tag));
		assertEquals("body", provider.getCMElementDeclaration((Element) tag.getParentNode()).getNodeName());
	}
}
