package com.privavik.eclipse.xhtml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XHTML model query that the XHTML model's documents get: the children it offers inside an element.
 */
public class XHTMLModelQueryImplTest {

	private static Document page(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static List<String> names(List content) {
		List<String> names = new ArrayList<String>();
		for (Object node : content)
			names.add(((CMNode) node).getNodeName());
		return names;
	}

	@Test
	public void childContentDropsElementsWithAProhibitedAncestor() throws Exception {
		Document page = page("<html><body><a href='x'><span/></a></body></html>");
		XHTMLModelQueryImpl query = new XHTMLModelQueryImpl(new CMDocumentCache(), null);
		Element span = (Element) page.getElementsByTagName("span").item(0);
		CMElementDeclaration ed = query.getCMElementDeclaration(span);

		List<String> children = names(query.getAvailableContent(span, ed, 2));
		assertTrue(children.contains("b"));
		assertFalse(children.contains("a")); // an <a> may not stand inside an <a>
		assertTrue(children.contains("script")); // the body's inclusions
	}
}
