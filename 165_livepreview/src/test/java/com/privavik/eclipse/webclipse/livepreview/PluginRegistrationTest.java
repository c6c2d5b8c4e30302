package com.privavik.eclipse.webclipse.livepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webclipse.livepreview.command.EnablementHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches the Webclipse live preview's jobs only through 165_livepreview/plugin.xml: each registered class
 * is of its kind, and the toggle's command is the one its handler refreshes.
 */
public class PluginRegistrationTest {

	private static final Map<String, Class<?>> TYPES = Map.of("handler", IHandler.class, "page",
			IWorkbenchPreferencePage.class, "decorator", ILightweightLabelDecorator.class);

	@Test
	public void everyJobIsRegisteredAsItsKind() throws Exception {
		NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("165_livepreview/plugin.xml")).getElementsByTagName("*");
		Field commandId = EnablementHandler.class.getDeclaredField("COMMAND_ID");
		commandId.setAccessible(true);
		int checked = 0;
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			Class<?> type = TYPES.get(e.getTagName());
			if (type != null) {
				Class<?> registered = Class.forName(e.getAttribute("class"), false, getClass().getClassLoader());
				assertTrue(registered + " is no " + type.getSimpleName(), type.isAssignableFrom(registered));
				checked++;
			}
			if (e.hasAttribute("commandId") || e.getTagName().equals("command")) {
				assertEquals(commandId.get(null), e.hasAttribute("commandId") ? e.getAttribute("commandId")
						: e.getAttribute("id"));
			}
		}
		assertEquals(TYPES.size(), checked);
	}
}
