package com.privavik.eclipse.code.ui.terminal.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches the Terminal+ jobs through 050_plus/plugin.xml and the bundle's service
 * components: a wrong class, id or category leaves a job unreachable without a compile error.
 */
public class TerminalPlusRegistrationTest {

	private static List<Element> elements(String file, String point, String tag) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
				.getDocumentElement();
		List<Element> result = new ArrayList<>();
		NodeList extensions = root.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			if (point.equals(extension.getAttribute("point"))) {
				NodeList children = extension.getElementsByTagName(tag);
				for (int j = 0; j < children.getLength(); j++) {
					result.add((Element) children.item(j));
				}
			}
		}
		return result;
	}

	private static Map<String, Element> byId(List<Element> elements) {
		Map<String, Element> result = new HashMap<>();
		for (Element e : elements) {
			result.put(e.getAttribute("id"), e);
		}
		return result;
	}

	@Test
	public void theViewIsRegisteredAtTheIdThatOtherPartsOpen() throws Exception {
		List<Element> views = elements("050_plus/plugin.xml", "org.eclipse.ui.views", "view");
		assertEquals(1, views.size());
		// the id that TerminalViewsManager opens and 049, 051, 159 and the Angular perspective name
		assertEquals("com.privavik.eclipse.code.ui.terminal.plus", ITerminalView.ID);
		assertEquals(ITerminalView.ID, views.get(0).getAttribute("id"));
		Class<?> view = Class.forName(views.get(0).getAttribute("class"));
		assertTrue(ITerminalView.class.isAssignableFrom(view));
		assertTrue(new File("050_plus", views.get(0).getAttribute("icon")).isFile());
		// the context TerminalControl activates while a terminal has the focus
		assertTrue(byId(elements("050_plus/plugin.xml", "org.eclipse.ui.contexts", "context"))
				.containsKey("com.privavik.eclipse.code.ui.terminal.plus.EditContext"));
	}

	@Test
	public void thePreferencePagesHangUnderTheCodePreferences() throws Exception {
		Map<String, Element> pages = byId(elements("050_plus/plugin.xml", "org.eclipse.ui.preferencePages", "page"));
		assertEquals(3, pages.size());
		Map<String, Element> codePages = byId(elements("049_ui/plugin.xml", "org.eclipse.ui.preferencePages", "page"));
		for (Element page : pages.values()) {
			assertTrue(IWorkbenchPreferencePage.class.isAssignableFrom(Class.forName(page.getAttribute("class"))));
			String category = page.getAttribute("category");
			assertTrue(category, pages.containsKey(category) || codePages.containsKey(category));
		}
	}

	@Test
	public void thePropertyPagesHangUnderTheCliToolsPageOfProjects() throws Exception {
		List<Element> pages = elements("050_plus/plugin.xml", "org.eclipse.ui.propertyPages", "page");
		assertEquals(2, pages.size());
		Map<String, Element> cliPages = byId(elements("032_core/plugin.xml", "org.eclipse.ui.propertyPages", "page"));
		for (Element page : pages) {
			assertTrue(IWorkbenchPropertyPage.class.isAssignableFrom(Class.forName(page.getAttribute("class"))));
			assertTrue(cliPages.containsKey(page.getAttribute("category")));
			Element adapt = (Element) page.getElementsByTagName("adapt").item(0);
			assertEquals("org.eclipse.core.resources.IProject", adapt.getAttribute("type"));
		}
	}

	/** The engine finds the terminal consumer, initializer and Git Bash installer as OSGi services. */
	@Test
	public void theEngineServicesAreDeclaredComponents() throws Exception {
		String manifest = new String(Files.readAllBytes(new File("050_plus/META-INF/MANIFEST.MF").toPath()), "UTF-8")
				.replace("\n ", "");
		String components = manifest.replaceAll("(?s).*Service-Component: ([^\n]*).*", "$1");
		int count = 0;
		for (String path : components.split(",\\s*")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("050_plus", path.trim())).getDocumentElement();
			Class<?> implementation = Class.forName(
					((Element) root.getElementsByTagName("implementation").item(0)).getAttribute("class"));
			Class<?> service = Class.forName(
					((Element) root.getElementsByTagName("provide").item(0)).getAttribute("interface"));
			assertTrue(path, service.isAssignableFrom(implementation));
			count++;
		}
		assertEquals(3, count);
	}
}
