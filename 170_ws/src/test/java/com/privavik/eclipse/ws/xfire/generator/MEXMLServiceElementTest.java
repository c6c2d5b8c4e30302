package com.privavik.eclipse.ws.xfire.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.ws.jaxws.XMLModels;
import com.privavik.eclipse.ws.xfire.XFireServicesFile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * services.xml entries as the service wizards write them: a service is found by its name and edited
 * in place, a new one goes under the root.
 */
public class MEXMLServiceElementTest {

	private static XFireServicesFile servicesFile(final Document document) {
		return new XFireServicesFile(null) {
			public IDOMModel getXMLModel() {
				return XMLModels.modelOf(document);
			}
		};
	}

	private static List<String> childNames(Node parent) {
		List<String> names = new ArrayList<String>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				names.add(children.item(i).getNodeName());
		return names;
	}

	@Test
	public void anExistingServiceIsEditedInPlace() throws Exception {
		Document doc = XMLModels.parse("<beans xmlns=\"http://xfire.codehaus.org/config/1.0\">"
				+ "<service><name>Other</name><serviceClass>o.Other</serviceClass></service>"
				+ "<service><name>Calc</name><serviceClass>calc.ICalc</serviceClass>"
				+ "<implementationClass>calc.CalcImpl</implementationClass><style>document</style></service></beans>");
		XFireServicesFile file = servicesFile(doc);
		// no interface: the implementation becomes the service class
		MEXMLServiceElement service = new MEXMLServiceElement(new QName("urn:calc", "Calc"), null, "calc.Calc2", "wrapped",
				"literal", "application");

		XFireServicesFile.updateServiceDescriptor(file, service);

		assertEquals(2, doc.getElementsByTagName("service").getLength());
		Node calc = file.getServiceElement("Calc");
		// each written element is moved to the end, in the order written; implementationClass is dropped
		assertEquals("[name, namespace, serviceClass, style, use, scope]", childNames(calc).toString());
		assertEquals("calc.Calc2", XFireServicesFile.findNode(calc, "serviceClass").getTextContent());
		assertEquals("urn:calc", XFireServicesFile.findNode(calc, "namespace").getTextContent());
		assertEquals("wrapped", XFireServicesFile.findNode(calc, "style").getTextContent());
		assertNull(XFireServicesFile.findNode(calc, "implementationClass"));
	}

	@Test
	public void aNewServiceGoesUnderTheRoot() throws Exception {
		Document doc = XMLModels.parse("<beans xmlns=\"http://xfire.codehaus.org/config/1.0\"/>");
		XFireServicesFile file = servicesFile(doc);
		MEXMLServiceElement service = new MEXMLServiceElement(new QName("", "Echo"), "echo.IEcho", "echo.EchoImpl",
				"document", "literal", "request");
		service.setServiceFactory("org.codehaus.xfire.annotations.AnnotationServiceFactory");

		XFireServicesFile.updateServiceDescriptor(file, service);

		Element echo = (Element) file.getServiceElement("Echo");
		assertNotNull(echo);
		assertEquals(doc.getDocumentElement(), echo.getParentNode());
		// no namespace element for an empty namespace; interface and implementation both written
		assertEquals("[name, serviceClass, implementationClass, serviceFactory, style, use, scope]", childNames(echo).toString());
		assertEquals("echo.IEcho", XFireServicesFile.findNode(echo, "serviceClass").getTextContent());
	}
}
