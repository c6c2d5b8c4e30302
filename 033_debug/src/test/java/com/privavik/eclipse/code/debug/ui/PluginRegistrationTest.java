package com.privavik.eclipse.code.debug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ILaunchHandleValidator;
import com.privavik.eclipse.code.debug.ui.breakpoints.ICodeBreakpointsParticipant;
import com.privavik.eclipse.code.ui.editor.ICodeEditorContributor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches the debugger's jobs and the breakpoint participants of 034-036 only through their
 * plugin.xml: a wrong class, type id or extension point id leaves a job unreachable without a compile error.
 */
public class PluginRegistrationTest {

	private static final Map<String, Class<?>> TYPES = new HashMap<>();
	static {
		TYPES.put("org.eclipse.ui.handlers/handler", IHandler.class);
		TYPES.put("org.eclipse.debug.core.launchConfigurationTypes/launchConfigurationType", ILaunchConfigurationDelegate.class);
		TYPES.put("org.eclipse.debug.ui.launchConfigurationTabGroups/launchConfigurationTabGroup", ILaunchConfigurationTabGroup.class);
		TYPES.put("org.eclipse.debug.ui.launchShortcuts/shortcut", ILaunchShortcut.class);
		TYPES.put("org.eclipse.core.expressions.propertyTesters/propertyTester", PropertyTester.class);
		TYPES.put("org.eclipse.debug.ui.toggleBreakpointsTargetFactories/toggleTargetFactory", IToggleBreakpointsTargetFactory.class);
		TYPES.put("com.privavik.eclipse.code.ui.codeEditorContributors/contributor", ICodeEditorContributor.class);
		TYPES.put(CodeDebug.PLUGIN_ID + ".toggleBreakpointsParticipant/participant", ICodeBreakpointsParticipant.class);
		TYPES.put(CodeDebug.PLUGIN_ID + ".launchHandleValidator/validator", ILaunchHandleValidator.class);
		TYPES.put("org.eclipse.debug.ui.launchConfigurationTabs/tab", ILaunchConfigurationTab.class);
	}

	private static List<Element> elements(String part) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(part, "plugin.xml"))
				.getDocumentElement();
		List<Element> result = new ArrayList<>();
		NodeList extensions = root.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			NodeList children = extension.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				if (children.item(j) instanceof Element) {
					Element child = (Element) children.item(j);
					child.setAttribute("point-id", extension.getAttribute("point"));
					result.add(child);
				}
			}
		}
		return result;
	}

	@Test
	public void everyJobIsRegisteredWithAClassOfTheTypeItsExtensionPointLoads() throws Exception {
		Set<String> seen = new HashSet<>();
		for (String part : new String[] { "033_debug", "034_breakpoints", "035_breakpoints", "036_breakpoints" }) {
			for (Element element : elements(part)) {
				String key = element.getAttribute("point-id") + "/" + element.getTagName();
				Class<?> type = TYPES.get(key);
				if (type == null) {
					continue;
				}
				String attribute = element.hasAttribute("delegate") ? "delegate" : "class";
				Class<?> loaded = Class.forName(element.getAttribute(attribute));
				assertTrue(key + ": " + loaded.getName(), type.isAssignableFrom(loaded));
				seen.add(key);
			}
		}
		assertEquals(TYPES.keySet(), seen);
	}

	@Test
	public void everyDebugTypeTheCodeNamesIsALaunchTypeWithATabGroupAndItsSettingsTab() throws Exception {
		Set<String> types = new HashSet<>();
		Set<String> tabGroups = new HashSet<>();
		Set<String> groupIds = new HashSet<>();
		Set<String> tabsFor = new HashSet<>();
		for (Element element : elements("033_debug")) {
			if (element.getTagName().equals("launchConfigurationType")) {
				types.add(element.getAttribute("id"));
			} else if (element.getTagName().equals("launchConfigurationTabGroup")) {
				tabGroups.add(element.getAttribute("type"));
				groupIds.add(element.getAttribute("id"));
			} else if (element.getTagName().equals("tab")) {
				tabsFor.add(element.getAttribute("group"));
			}
		}
		for (CodeMixDebugType type : CodeMixDebugType.values()) {
			assertTrue(type.getId(), types.contains(type.getId()));
			assertTrue(type.getId(), tabGroups.contains(type.getId()));
			assertEquals(type, CodeMixDebugType.fromType(type.getId()));
		}
		// each group gets its settings tab (the tab group itself has none)
		assertEquals(groupIds, tabsFor);
		assertEquals(null, CodeMixDebugType.fromType("org.eclipse.jdt.launching.localJavaApplication"));
	}
}
