package com.privavik.eclipse.ws.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * sun-jaxws.xml: one endpoint a port, found by its url-pattern "/" + port.
 */
public class SunJAXWSFileTest {

	private static SunJAXWSFile sunJaxws(final Document document) {
		return new SunJAXWSFile(null) {
			public IDOMModel getXMLModel() {
				return XMLModels.modelOf(document);
			}
		};
	}

	private static HashMap<String, String> ports(String... portAndImpl) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < portAndImpl.length; i += 2)
			map.put(portAndImpl[i], portAndImpl[i + 1]);
		return map;
	}

	@Test
	public void onlyPortsWithoutAnEndpointAreAdded() throws Exception {
		Document doc = XMLModels.parse("<endpoints xmlns=\"http://java.sun.com/xml/ns/jax-ws/ri/runtime\" version=\"2.0\">"
				+ "<endpoint name=\"CalcPort\" implementation=\"calc.Old\" url-pattern=\"/CalcPort\"/></endpoints>");
		SunJAXWSFile file = sunJaxws(doc);

		assertFalse(file.addEndpoints(ports("CalcPort", "calc.New")));
		assertTrue(file.addEndpoints(ports("CalcPort", "calc.New", "AdminPort", "calc.Admin")));

		assertEquals(2, doc.getElementsByTagName("endpoint").getLength());
		Element first = (Element) doc.getElementsByTagName("endpoint").item(0);
		assertEquals("an existing endpoint is left as it is", "calc.Old", first.getAttribute("implementation"));
		Element added = (Element) doc.getElementsByTagName("endpoint").item(1);
		assertEquals("AdminPort", added.getAttribute("name"));
		assertEquals("calc.Admin", added.getAttribute("implementation"));
		assertEquals("/AdminPort", added.getAttribute("url-pattern"));
	}

	@Test
	public void anEmptyFileGetsTheEndpointsRoot() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		assertTrue(sunJaxws(doc).addEndpoints(ports("CalcPort", "calc.Calc")));

		Element root = doc.getDocumentElement();
		assertEquals("endpoints", root.getNodeName());
		assertEquals("2.0", root.getAttribute("version"));
		assertEquals("http://java.sun.com/xml/ns/jax-ws/ri/runtime", root.getAttribute("xmlns"));
		assertEquals("calc.Calc", ((Element) root.getElementsByTagName("endpoint").item(0)).getAttribute("implementation"));
	}
}
