package com.privavik.eclipse.modernweb.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.ui.server.internal.NodejsProjectServersDecorator;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches 129's jobs only through 129_ui/plugin.xml: each registered class is of its kind,
 * the decorator is enabled for the objects its decorate() handles, and the overlay it loads ships.
 */
public class PluginRegistrationTest {

	private static final Map<String, Class<?>> TYPES = Map.of("preferencePages", IWorkbenchPreferencePage.class,
			"propertyPages", IWorkbenchPropertyPage.class, "decorators", ILightweightLabelDecorator.class);

	@Test
	public void everyJobIsRegisteredAsItsKind() throws Exception {
		NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("129_ui/plugin.xml")).getElementsByTagName("extension");
		int checked = 0;
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			Class<?> type = TYPES.get(extension.getAttribute("point").replace("org.eclipse.ui.", ""));
			Element job = (Element) extension.getElementsByTagName("*").item(0);
			Class<?> registered = Class.forName(job.getAttribute("class"), false, getClass().getClassLoader());
			assertTrue(registered + " is no " + type.getSimpleName(), type.isAssignableFrom(registered));
			if (registered == NodejsProjectServersDecorator.class) {
				Element objectClass = (Element) job.getElementsByTagName("objectClass").item(0);
				assertEquals(INodejsProjectServer.class.getName(), objectClass.getAttribute("name"));
			}
			checked++;
		}
		assertEquals(TYPES.size(), checked);
		assertTrue(new File("129_ui/" + ModernWebUIPlugin.OVR_STARTED).isFile());
	}
}
