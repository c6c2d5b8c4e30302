package com.privavik.eclipse.xhtml.override;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLCMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The JSF and XHTML attribute overrides that the XHTML content-model provider lays over a tag library's grammar.
 */
public class HTMLElementsOverrideManagerTest {
	private static final String JSF_HTML = "http://java.sun.com/jsf/html";
	private static final String JSF_CORE = "http://java.sun.com/jsf/core";

	@Test
	public void columnGainsHeaderAndFooterClassAfterItsOwnAttributes() throws Exception {
		CMElementDeclaration form = element("h:form", attribute("id", CMAttributeDeclaration.OPTIONAL));
		CMDocument grammar = grammar(element("h:column", attribute("rendered", CMAttributeDeclaration.OPTIONAL)), form);

		CMDocument result = HTMLElementsOverrideManager.override(node(JSF_HTML, "h:column"), grammar);

		CMNamedNodeMap elements = result.getElements();
		assertEquals(2, elements.getLength());
		CMNamedNodeMap attributes = ((CMElementDeclaration) elements.item(0)).getAttributes();
		assertEquals(Arrays.asList("rendered", "headerClass", "footerClass"), names(attributes));
		CMAttributeDeclaration headerClass = (CMAttributeDeclaration) attributes.getNamedItem("headerClass");
		assertEquals(CMAttributeDeclaration.OPTIONAL, headerClass.getUsage());
		assertEquals("NMTOKEN", headerClass.getAttrType().getDataTypeName());
		assertTrue(headerClass.supports("description"));
		assertEquals(Messages.OverridesFactory_1, headerClass.getProperty("description"));
		assertTrue(Messages.OverridesFactory_1, Messages.OverridesFactory_1.contains("header"));
		assertSame(form, elements.item(1));
		assertEquals("grammar", result.getNodeName());
	}

	@Test
	public void grammarsOwnAttributeWinsOverAnAddedOneOfTheSameName() throws Exception {
		CMNode required = attribute("headerClass", CMAttributeDeclaration.REQUIRED);
		CMDocument grammar = grammar(element("h:column", required));

		CMDocument result = HTMLElementsOverrideManager.override(node(JSF_HTML, "h:column"), grammar);

		CMNamedNodeMap attributes = ((CMElementDeclaration) result.getElements().item(0)).getAttributes();
		assertEquals(Arrays.asList("headerClass", "footerClass"), names(attributes));
		assertSame(required, attributes.getNamedItem("headerClass"));
	}

	@Test
	public void elementTheGrammarLacksIsAppendedWithTheAddedAttributeOnly() throws Exception {
		CMDocument grammar = grammar(element("f:view"));

		CMDocument result = HTMLElementsOverrideManager.override(node(JSF_CORE, "f:converter"), grammar);

		assertEquals(2, result.getElements().getLength());
		CMElementDeclaration converter = (CMElementDeclaration) result.getElements().getNamedItem("f:converter");
		assertEquals(Arrays.asList("binding"), names(converter.getAttributes()));
	}

	@Test
	public void laterRuleForTheSameAttributeReplacesTheEarlierOneInPlace() throws Exception {
		CMDocument result = HTMLElementsOverrideManager.override(node(JSF_HTML, "h:outputText"), grammar());

		CMNamedNodeMap attributes = ((CMElementDeclaration) result.getElements().item(0)).getAttributes();
		assertEquals(Arrays.asList("dir", "lang"), names(attributes));
		assertEquals(Messages.OverridesFactory_8, attributes.getNamedItem("lang").getProperty("description"));
	}

	@Test
	public void elementWithoutRulesOrOutsideTheirNamespaceGetsTheGrammarItself() throws Exception {
		CMDocument grammar = grammar(element("h:dataTable"));

		assertSame(grammar, HTMLElementsOverrideManager.override(node(JSF_HTML, "h:dataTable"), grammar));
		assertSame(grammar, HTMLElementsOverrideManager.override(node(null, "column"), grammar));

		CMDocument xhtml = HTMLElementsOverrideManager.override(node("http://www.w3.org/1999/xhtml", "form"), grammar);
		CMNode jsfc = ((CMElementDeclaration) xhtml.getElements().getNamedItem("form")).getAttributes().getNamedItem("jsfc");
		assertNull(jsfc.getProperty("description"));
	}

	private static Element node(String namespace, String qualifiedName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		return namespace == null ? document.createElement(qualifiedName) : document.createElementNS(namespace, qualifiedName);
	}

	private static CMNode attribute(String name, int usage) {
		return new AttributeWithDescription(name, new HTMLCMDataTypeImpl("CDATA"), usage, null);
	}

	private static CMElementDeclaration element(String name, CMNode... attributes) {
		return new CMElementDeclarationImpl(name, new CMnamedNodeMapImpl(Arrays.asList(attributes)));
	}

	private static java.util.List<String> names(CMNamedNodeMap map) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < map.getLength(); i++) {
			names.add(map.item(i).getNodeName());
		}
		return names;
	}

	/** A tag library's grammar holding the given element declarations. */
	private static CMDocument grammar(CMNode... elements) {
		CMNamedNodeMap map = new CMnamedNodeMapImpl(Arrays.asList(elements));
		return new CMDocument() {
			public CMNamedNodeMap getElements() {
				return map;
			}

			public CMNamedNodeMap getEntities() {
				return null;
			}

			public CMNamespace getNamespace() {
				return null;
			}

			public String getNodeName() {
				return "grammar";
			}

			public int getNodeType() {
				return 0;
			}

			public boolean supports(String propertyName) {
				return false;
			}

			public Object getProperty(String propertyName) {
				return null;
			}
		};
	}
}
