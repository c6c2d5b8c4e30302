package com.privavik.eclipse.ws.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * web.xml edits of the JAX-WS deployment (WSServlet, its listener and one mapping a port) and of the
 * Jersey (JAX-RS) servlet's package list.
 */
public class WEBXMLFileTest {

	private static final String JEE = "http://java.sun.com/xml/ns/javaee";

	private static WEBXMLFile webXml(final Document document) {
		return new WEBXMLFile(null) {
			public IDOMModel getXMLModel() {
				return XMLModels.modelOf(document);
			}
		};
	}

	private static List<String> childNames(Element parent) {
		List<String> names = new ArrayList<String>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				names.add(children.item(i).getNodeName());
		return names;
	}

	@Test
	public void portsGetTheServletListenerAndMappings() throws Exception {
		Document doc = XMLModels.parse("<web-app xmlns=\"" + JEE + "\" version=\"2.5\">"
				+ "<welcome-file-list><welcome-file>index.jsp</welcome-file></welcome-file-list></web-app>");
		assertTrue(webXml(doc).addEndpoints("CalcService", Arrays.asList("CalcPort", "AdminPort")));

		Element webApp = doc.getDocumentElement();
		// servlet and mappings go before welcome-file-list; the listener is appended
		assertEquals("[servlet, servlet-mapping, servlet-mapping, welcome-file-list, listener]", childNames(webApp).toString());
		String text = XMLModels.text(webApp).replaceAll(">\\s+<", "><"); // without the formatter's indentation
		assertTrue(text, text.contains("<servlet-name>CalcService</servlet-name><servlet-class>com.sun.xml.ws.transport.http.servlet.WSServlet</servlet-class>"));
		assertTrue(text, text.contains("<url-pattern>/CalcPort</url-pattern>"));
		assertTrue(text, text.contains("<url-pattern>/AdminPort</url-pattern>"));
		assertTrue(text, text.contains("<listener-class>com.sun.xml.ws.transport.http.servlet.WSServletContextListener</listener-class>"));
	}

	@Test
	public void mappedPortsChangeNothingAndNewPortsUseTheExistingServlet() throws Exception {
		Document doc = XMLModels.parse("<web-app xmlns=\"" + JEE + "\">"
				+ "<listener><listener-class>com.sun.xml.ws.transport.http.servlet.WSServletContextListener</listener-class></listener>"
				+ "<servlet><servlet-name>jaxws</servlet-name><servlet-class> com.sun.xml.ws.transport.http.servlet.WSServlet </servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>jaxws</servlet-name><url-pattern> /CalcPort </url-pattern></servlet-mapping></web-app>");
		WEBXMLFile file = webXml(doc);

		assertFalse(file.addEndpoints("CalcService", Arrays.asList("CalcPort")));
		assertEquals(3, childNames(doc.getDocumentElement()).size());

		assertTrue(file.addEndpoints("CalcService", Arrays.asList("CalcPort", "AdminPort")));
		assertEquals("[listener, servlet, servlet-mapping, servlet-mapping]", childNames(doc.getDocumentElement()).toString());
		// a new mapping goes before the first existing one
		Element added = (Element) doc.getElementsByTagName("servlet-mapping").item(0);
		assertEquals("jaxws", added.getElementsByTagName("servlet-name").item(0).getTextContent());
		assertEquals("/AdminPort", added.getElementsByTagName("url-pattern").item(0).getTextContent());
	}

	@Test
	public void jerseyPackagesAreListedOnceEach() throws Exception {
		Document doc = XMLModels.parse("<web-app xmlns=\"" + JEE + "\"/>");
		WEBXMLFile file = webXml(doc);

		assertTrue(file.addJerseyPackage("com.a"));
		assertEquals("/services/*", file.getJerseyServletPattern());
		Element servlet = (Element) doc.getElementsByTagName("servlet").item(0);
		// the init-param goes between servlet-class and load-on-startup
		assertEquals("[display-name, servlet-name, servlet-class, init-param, load-on-startup]", childNames(servlet).toString());

		assertTrue(file.addJerseyPackage("com.b"));
		assertFalse(file.addJerseyPackage("com.a"));
		assertEquals("com.a,com.b", doc.getElementsByTagName("param-value").item(0).getTextContent());
		assertEquals(1, doc.getElementsByTagName("servlet").getLength());
	}
}
