package com.privavik.eclipse.j2eedt.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.j2eedt.core.version.JEE;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * web.xml edits as the XFire project setup makes them (servlet and its mapping) and as the other
 * capabilities use them: placement in the descriptor's content order, the document's namespace,
 * and the lookups by name and pattern.
 */
public class WebXMLUtilTest {

	private static Document load(String xml) throws Exception {
		return WebXMLUtil.loadWebAppDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")), false);
	}

	private static List<String> childNames(Document doc) {
		List<String> names = new ArrayList<String>();
		for (Iterator iter = doc.getRootElement().getChildren().iterator(); iter.hasNext();)
			names.add(((Element) iter.next()).getName());
		return names;
	}

	@Test
	public void servletAndMappingGoWhereTheDtdPutsThem() throws Exception {
		// The DTD is named by URL; it must not be fetched.
		Document doc = load("<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
				+ "<web-app><display-name>shop</display-name><listener><listener-class>a.L</listener-class></listener>"
				+ "<servlet-mapping><servlet-name>old</servlet-name><url-pattern>/old/*</url-pattern></servlet-mapping>"
				+ "<welcome-file-list><welcome-file>index.jsp</welcome-file></welcome-file-list></web-app>");

		WebXMLUtil.addServletElement(doc, "XFireServlet", "org.codehaus.xfire.transport.http.XFireConfigurableServlet", null);
		WebXMLUtil.addServletMapping(doc, "XFireServlet", "/services/*");

		assertEquals("[display-name, listener, servlet, servlet-mapping, servlet-mapping, welcome-file-list]",
				childNames(doc).toString());
		Element servlet = WebXMLUtil.findServletElement(doc, "XFireServlet");
		assertEquals("org.codehaus.xfire.transport.http.XFireConfigurableServlet", servlet.getChildText("servlet-class"));
		assertEquals(1, WebXMLUtil.findServletMappingsForServletName(doc, "XFireServlet").size());
		assertNotNull(WebXMLUtil.findServletMappingForPattern(doc, "/services/*"));
		assertNull(WebXMLUtil.findServletMappingForPattern(doc, "/none/*"));
	}

	@Test
	public void newElementsTakeTheDescriptorNamespace() throws Exception {
		String ns = "http://java.sun.com/xml/ns/javaee";
		Document doc = load("<web-app xmlns=\"" + ns + "\" version=\"2.5\"><welcome-file-list/></web-app>");

		WebXMLUtil.addContextParamElement(doc, "javax.faces.CONFIG_FILES", "/WEB-INF/faces-config.xml", "faces", JEE.V_5_0);
		WebXMLUtil.addServletElement(doc, "Faces", "javax.faces.webapp.FacesServlet", null);

		assertEquals("[context-param, servlet, welcome-file-list]", childNames(doc).toString());
		Element param = WebXMLUtil.findContextParamElement(doc, "javax.faces.CONFIG_FILES");
		assertEquals(ns, param.getNamespaceURI());
		// from servlet 2.4 on the description comes first
		assertEquals("description", ((Element) param.getChildren().get(0)).getName());
	}

	@Test
	public void tagLibrariesGoIntoJspConfigFromServlet24() throws Exception {
		Document doc = load("<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\"/>");
		WebXMLUtil.addTagLib(doc, "/reports", "/WEB-INF/reports.tld", JEE.V_1_4);
		assertEquals("[jsp-config]", childNames(doc).toString());

		Document old = load("<web-app><servlet-mapping/></web-app>");
		WebXMLUtil.addTagLib(old, "/reports", "/WEB-INF/reports.tld", JEE.V_1_3);
		assertEquals("[servlet-mapping, taglib]", childNames(old).toString());
	}
}
