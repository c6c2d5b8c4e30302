package com.privavik.eclipse.code.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.privavik.eclipse.code.ui.editor.actions.ControlPanelHandler;
import com.privavik.eclipse.code.ui.editor.actions.IContextualEditorAction;
import com.privavik.eclipse.code.ui.editor.actions.IPanelElement;
import com.privavik.eclipse.code.ui.editor.actions.ShowControlPanelHandler;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditor;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditorInputFactory;
import com.privavik.eclipse.code.ui.languages.LanguageCapability;
import com.privavik.eclipse.code.ui.preferences.CodePreferencePages;
import com.privavik.eclipse.code.ui.problem.CodeBuilder;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches every job of this part through 049_ui/plugin.xml: a wrong class or an id other
 * than the one the code names leaves the job unreachable without any compile error.
 */
public class PluginRegistrationTest {

	private static final String PLUGIN_ID = "com.privavik.eclipse.code.ui";
	private static final Map<String, Class<?>> TYPES = new HashMap<>();
	static {
		TYPES.put("org.eclipse.ui.handlers/handler", IHandler.class);
		TYPES.put("org.eclipse.ui.preferencePages/page", IWorkbenchPreferencePage.class);
		TYPES.put("org.eclipse.ui.propertyPages/page", IWorkbenchPropertyPage.class);
		TYPES.put("org.eclipse.ui.newWizards/wizard", INewWizard.class);
		TYPES.put("org.eclipse.ui.importWizards/wizard", IImportWizard.class);
		TYPES.put("org.eclipse.ui.editors/editor", IEditorPart.class);
		TYPES.put("org.eclipse.ui.startup/startup", IStartup.class);
		TYPES.put("org.eclipse.ui.elementFactories/factory", IElementFactory.class);
		TYPES.put("org.eclipse.core.resources.builders/run", IncrementalProjectBuilder.class);
		TYPES.put("org.eclipse.ui.ide.markerResolution/markerResolutionGenerator", IMarkerResolutionGenerator.class);
		TYPES.put("org.eclipse.core.expressions.propertyTesters/propertyTester", PropertyTester.class);
		TYPES.put("code.editor.control/control-panel", IPanelElement.class);
		TYPES.put("code.editor.control/contextual-action", IContextualEditorAction.class);
	}

	private static final List<Element> extensions = new ArrayList<>();
	private static final Set<String> extensionPoints = new HashSet<>();

	@BeforeClass
	public static void readPluginXml() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("049_ui/plugin.xml")).getDocumentElement();
		NodeList list = root.getElementsByTagName("extension");
		for (int i = 0; i < list.getLength(); i++) {
			extensions.add((Element) list.item(i));
		}
		NodeList points = root.getElementsByTagName("extension-point");
		for (int i = 0; i < points.getLength(); i++) {
			String id = ((Element) points.item(i)).getAttribute("id");
			extensionPoints.add(id.contains(".") ? id : PLUGIN_ID + "." + id); // eclipse version 3.4: dotted ids stand as written
		}
	}

	private static List<Element> elements(String point, String name) {
		List<Element> result = new ArrayList<>();
		for (Element extension : extensions) {
			if (point.equals(extension.getAttribute("point"))) {
				NodeList list = extension.getElementsByTagName(name);
				for (int i = 0; i < list.getLength(); i++) {
					result.add((Element) list.item(i));
				}
			}
		}
		return result;
	}

	private static Map<String, String> handlers() {
		Map<String, String> handlers = new HashMap<>();
		for (Element handler : elements("org.eclipse.ui.handlers", "handler")) {
			handlers.put(handler.getAttribute("commandId"), handler.getAttribute("class"));
		}
		return handlers;
	}

	private static Set<String> ids(String point, String name) {
		Set<String> ids = new HashSet<>();
		for (Element e : elements(point, name)) {
			ids.add(e.getAttribute("id"));
		}
		return ids;
	}

	@Test
	public void everyRegisteredClassIsOfTheKindItsExtensionPointCreates() throws Exception {
		int checked = 0;
		for (Map.Entry<String, Class<?>> type : TYPES.entrySet()) {
			String[] pointAndElement = type.getKey().split("/");
			for (Element e : elements(pointAndElement[0], pointAndElement[1])) {
				String className = e.getAttribute("class");
				Class<?> c = Class.forName(className, false, getClass().getClassLoader());
				assertTrue(className + " registered as " + type.getKey(), type.getValue().isAssignableFrom(c));
				checked++;
			}
		}
		assertTrue(checked > 100);
		Set<String> commands = ids("org.eclipse.ui.commands", "command");
		for (String commandId : handlers().keySet()) {
			assertTrue("handler of an undeclared command " + commandId, commands.contains(commandId));
		}
	}

	@Test
	public void idsTheCodeNamesAreTheRegisteredOnes() throws Exception {
		Map<String, String> handlers = handlers();
		// one handler serves every control panel: the command id is its prefix plus the panel id
		for (Element panel : elements("code.editor.control", "control-panel")) {
			assertEquals(ControlPanelHandler.class.getName(),
					handlers.get(ControlPanelHandler.COMMAND_PREFIX + panel.getAttribute("id")));
			assertNotNull(panel.getAttribute("id") + " needs a weight", Double.valueOf(panel.getAttribute("default-weight")));
		}
		assertEquals(ShowControlPanelHandler.class.getName(), handlers.get("codemix.control.panel.command"));
		for (CodeMixBindings binding : new CodeMixBindings[] { CodeMixBindings.QUICK_OPEN, CodeMixBindings.RUN_COMMAND,
				CodeMixBindings.OPEN_SYMBOL_LEGACY }) {
			assertNotNull(binding.getId(), handlers.get(binding.getId()));
			assertTrue(binding.getContextId(), binding.getContextId().startsWith("org.eclipse.ui.")
					|| ids("org.eclipse.ui.contexts", "context").contains(binding.getContextId()));
		}
		assertNotNull(handlers.get("com.privavik.eclipse.code.text.format")); // FormatFilePanel runs it

		for (Element wizard : elements("org.eclipse.ui.newWizards", "wizard")) {
			Class<?> c = Class.forName(wizard.getAttribute("class"), false, getClass().getClassLoader());
			try {
				Field id = c.getField("ID");
				assertEquals(c.getName(), id.get(null), wizard.getAttribute("id"));
			} catch (NoSuchFieldException e) {
				// no id named by the class
			}
		}
		Set<String> builders = new HashSet<>();
		for (Element e : extensions) {
			if ("org.eclipse.core.resources.builders".equals(e.getAttribute("point"))) {
				builders.add(PLUGIN_ID + "." + e.getAttribute("id"));
			}
		}
		assertTrue(builders.contains(CodeBuilder.ID));
		assertTrue(ids("org.eclipse.ui.editors", "editor").contains(CodeMixExtensionsManagerEditor.EDITOR_ID));
		assertTrue(ids("org.eclipse.ui.elementFactories", "factory").contains(CodeMixExtensionsManagerEditorInputFactory.FACTORY_ID));

		Set<String> pages = ids("org.eclipse.ui.preferencePages", "page");
		assertTrue(pages.contains(SettingsTreeService.CODEMIX_SETTINGS_PREFERENCE_NODE_PATH));
		for (CodePreferencePages page : new CodePreferencePages[] { CodePreferencePages.LAYOUT,
				CodePreferencePages.SYNTAX_COLORING, CodePreferencePages.FILE_EXTENSIONS }) {
			assertTrue(page.getPageId(), pages.contains(page.getPageId()));
		}
		for (String pageClass : new String[] { "languages.LaunguagesPreferencePage", "preferences.MainSettingsPreferencePage" }) {
			for (Field f : Class.forName(PLUGIN_ID + "." + pageClass).getDeclaredFields()) {
				if (f.getName().endsWith("PAGE_ID")) {
					f.setAccessible(true);
					assertTrue(f.getName(), pages.contains(f.get(null)));
				}
			}
		}

		Field fileOpen = Class.forName(PLUGIN_ID + ".editor.FileOpenService").getDeclaredField("EXTENSION_POINT");
		fileOpen.setAccessible(true);
		for (String point : new String[] { (String) fileOpen.get(null), "code.editor.control", "code.setting.control",
				"code.ui.wizards.delegate", PLUGIN_ID + ".codeEditorContributors" }) {
			assertTrue(point, extensionPoints.contains(point));
		}
	}

	@Test
	public void languageServiceTesterPropertiesAreCapabilitiesTheEditorKnows() {
		Element tester = null;
		for (Element e : elements("org.eclipse.core.expressions.propertyTesters", "propertyTester")) {
			tester = e.getAttribute("class").endsWith("LanguageServicePropertyTester") ? e : tester;
		}
		for (String property : tester.getAttribute("properties").split(",")) {
			assertNotNull(property, LanguageCapability.getById(property));
		}
	}
}
