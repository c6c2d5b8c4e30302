package com.privavik.eclipse.meexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.meexplorer.breadcrumb.ToggleBreadCrumbCommandHandler;
import com.privavik.eclipse.meexplorer.navigator.MENavigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The view and the search handler read commands, their toggle states and texts by the ids and keys
 * in the code; these must be what the plug-in declares, or the view fails to open.
 */
public class PluginDeclarationsTest {

	private static final File PART = new File("122_meexplorer");

	@Test
	public void viewAndCommandsAreDeclaredAtTheIdsTheCodeReads() throws Exception {
		Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(PART, "plugin.xml"));
		XPath xpath = XPathFactory.newInstance().newXPath();
		assertEquals(MENavigator.class.getName(),
				xpath.evaluate("//view[@id='" + MENavigator.VIEW_ID + "']/@class", plugin));
		assertEquals("com.privavik.eclipse.meexplorer.filter.MEFileNameFilter",
				xpath.evaluate("//commonFilter[@id='" + MEExplorerSearchConstants.MEFILENAMEFILTER_ID + "']/@class", plugin));
		for (String id : new String[] { MEExplorerSearchConstants.SEARCH_CASESENSITIVE_COMMAND_ID,
				MEExplorerSearchConstants.SEARCH_REGULAREXPRESSION_COMMAND_ID,
				MEExplorerSearchConstants.SEARCH_FILTERMODE_COMMAND_ID, MEExplorerSearchConstants.FOLDER_FILTERMODE_COMMAND_ID }) {
			String handler = xpath.evaluate("//command[@id='" + id + "']/@defaultHandler", plugin);
			assertNotNull(id, Class.forName(handler));
			assertEquals(id, "org.eclipse.ui.handlers.RegistryToggleState:false",
					xpath.evaluate("//command[@id='" + id + "']/state[@id='org.eclipse.ui.commands.toggleState']/@class", plugin));
		}
		assertEquals(ToggleBreadCrumbCommandHandler.class.getName(), xpath.evaluate(
				"//command[@id='" + ToggleBreadCrumbCommandHandler.TOGGLE_BREADCRUMBCOMMAND_ID + "']/@defaultHandler", plugin));
	}

	@Test
	public void everyMessageHasItsText() throws Exception {
		Properties texts = new Properties();
		try (InputStream in = new FileInputStream(new File(PART, "com/privavik/eclipse/meexplorer/messages.properties"))) {
			texts.load(in);
		}
		for (Field field : Messages.class.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers())) {
				assertTrue(field.getName(), texts.containsKey(field.getName()));
			}
		}
	}
}
