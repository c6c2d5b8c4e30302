package com.privavik.eclipse.theming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches 155's jobs only through 155_theming/fragment.xml: its three start-up hooks, two
 * preference pages and the migration command's handler, each of its kind.
 */
public class FragmentRegistrationTest {

	private static final Map<String, String[]> KINDS = Map.of("startup", new String[] { "class", IStartup.class.getName() },
			"page", new String[] { "class", IWorkbenchPreferencePage.class.getName() },
			"command", new String[] { "defaultHandler", IHandler.class.getName() });

	@Test
	public void everyJobIsRegisteredAsItsKind() throws Exception {
		NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("155_theming/fragment.xml")).getElementsByTagName("*");
		int checked = 0;
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			String[] kind = KINDS.get(e.getTagName());
			if (kind != null) {
				ClassLoader loader = getClass().getClassLoader();
				Class<?> registered = Class.forName(e.getAttribute(kind[0]), false, loader);
				assertTrue(registered + " is no " + kind[1], Class.forName(kind[1], false, loader).isAssignableFrom(registered));
				checked++;
			}
		}
		assertEquals(3 + 2 + 1, checked);
	}
}
