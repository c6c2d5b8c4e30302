package com.privavik.eclipse.ws.xfire.source;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.ws.jaxws.XMLModels;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.junit.Test;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The services file's model query: an element's declaration comes from the grammar that the
 * resolver names for the document's DOCTYPE, as the grammar cache holds it.
 */
public class XFireModelQueryAssociationProviderTest {

	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> method.getName().equals("getNamedItem") ? answers.get((String) args[0])
						: answers.get(method.getName())));
	}

	@Test
	public void declarationsComeFromTheGrammarTheResolverNames() throws Exception {
		CMElementDeclaration service = proxy(CMElementDeclaration.class, Map.of("getElementName", "service"));
		CMNamedNodeMap elements = proxy(CMNamedNodeMap.class, Map.of("service", service));
		CMDocument grammar = proxy(CMDocument.class, Map.of("getElements", elements));
		CMDocumentCache cache = new CMDocumentCache();
		cache.putCMDocument("file:/xfire/beans.dtd", grammar);
		URIResolver resolver = new URIResolver() {
			public String resolve(String baseLocation, String publicId, String systemId) {
				return "-//XFIRE//DTD BEANS//EN".equals(publicId) ? "file:/xfire/beans.dtd" : null;
			}

			public String resolvePhysicalLocation(String baseLocation, String publicId, String logicalLocation) {
				return null;
			}
		};
		XFireModelQueryImpl query = new XFireModelQueryImpl(cache, resolver);

		DOMImplementation dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
		Document doc = dom.createDocument(null, "beans",
				dom.createDocumentType("beans", "-//XFIRE//DTD BEANS//EN", "http://xfire.codehaus.org/beans.dtd"));
		Element beans = doc.getDocumentElement();
		beans.appendChild(doc.createElement("service"));
		beans.appendChild(doc.createElement("other"));
		assertSame(service, query.getCMElementDeclaration((Element) beans.getFirstChild()));
		assertNull("not declared", query.getCMElementDeclaration((Element) beans.getLastChild()));

		Document undeclared = XMLModels.parse("<beans><service/></beans>");
		assertNull("no grammar found", query.getCMElementDeclaration((Element) undeclared.getDocumentElement().getFirstChild()));
	}
}
