package com.privavik.eclipse.reporting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ContextParamBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ServletMappingBean;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class WebXmlUtilsTest {

	private static final String WEB_XML = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">"
			+ "<context-param><param-name>BIRT_RESOURCE_PATH</param-name><param-value>resources</param-value></context-param>"
			+ "<context-param><description>where reports run</description><param-name>BIRT_VIEWER_WORKING_FOLDER</param-name>"
			+ "<param-value>reports</param-value></context-param>"
			+ "<context-param><param-name>OTHER</param-name><param-value>x</param-value></context-param>"
			+ "</web-app>";

	@Test
	public void readsTheKnownContextParamsOfWebXml() throws Exception {
		Document document = new SAXBuilder().build(new ByteArrayInputStream(WEB_XML.getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BIRT_RESOURCE_PATH", new ContextParamBean("BIRT_RESOURCE_PATH", ""));
		params.put("BIRT_VIEWER_WORKING_FOLDER", new ContextParamBean("BIRT_VIEWER_WORKING_FOLDER", ""));
		ContextParamBean absent = new ContextParamBean("BIRT_VIEWER_LOG_DIR", "logs");
		params.put("BIRT_VIEWER_LOG_DIR", absent);
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("context-param", params);

		Method init = WebXmlUtils.class.getDeclaredMethod("initContextParams", Map.class, Document.class);
		init.setAccessible(true);
		init.invoke(null, properties, document);

		ContextParamBean resourcePath = (ContextParamBean) params.get("BIRT_RESOURCE_PATH");
		assertEquals("resources", resourcePath.getValue());
		assertEquals("a param without description gets an empty one", "", resourcePath.getDescription());
		ContextParamBean workingFolder = (ContextParamBean) params.get("BIRT_VIEWER_WORKING_FOLDER");
		assertEquals("reports", workingFolder.getValue());
		assertEquals("where reports run", workingFolder.getDescription());
		assertEquals("a param web.xml lacks keeps its bean", absent, params.get("BIRT_VIEWER_LOG_DIR"));
		assertNull("params the map does not name are not read", params.get("OTHER"));
	}

	@Test
	public void aServletMappingIsAddedOnceForItsPattern() throws Exception {
		Document document = new SAXBuilder().build(new ByteArrayInputStream(("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">"
				+ "<servlet-mapping><servlet-name>ViewerServlet</servlet-name><url-pattern>/frameset</url-pattern></servlet-mapping>"
				+ "</web-app>").getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> mappings = new HashMap<String, Object>();
		mappings.put("/frameset", new ServletMappingBean("ViewerServlet", "/frameset"));
		mappings.put("/run", new ServletMappingBean("ViewerServlet", "/run"));

		Method configure = WebXmlUtils.class.getDeclaredMethod("configureServletMapping", Map.class, Document.class, JEE.class);
		configure.setAccessible(true);
		configure.invoke(null, mappings, document, null);

		Namespace ns = document.getRootElement().getNamespace();
		StringBuilder patterns = new StringBuilder();
		for (Object mapping : document.getRootElement().getChildren("servlet-mapping", ns)) {
			patterns.append(((Element) mapping).getChildText("url-pattern", ns)).append(' ');
		}
		assertEquals("/frameset /run ", patterns.toString());
	}
}
