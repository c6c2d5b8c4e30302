package com.privavik.eclipse.modernweb.angular2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The project wizards of 127 and 029 open their cheat sheets by id when they finish: each id is
 * registered in 127_ui/plugin.xml with a content file that is a cheat sheet.
 */
public class CheatSheetRegistrationTest {

	@Test
	public void theWizardsCheatSheetsAreRegisteredWithTheirContent() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		NodeList sheets = factory.newDocumentBuilder().parse(new File("127_ui/plugin.xml")).getElementsByTagName("cheatsheet");
		Map<String, String> contentFiles = new HashMap<>();
		for (int i = 0; i < sheets.getLength(); i++) {
			Element sheet = (Element) sheets.item(i);
			contentFiles.put(sheet.getAttribute("id"), sheet.getAttribute("contentFile"));
		}
		for (String id : new String[] { "createproject", "importproject", "gettingstarted" }) {
			String contentFile = contentFiles.get("com.privavik.eclipse.modernweb.angular2." + id);
			Element root = factory.newDocumentBuilder().parse(new File("127_ui", contentFile)).getDocumentElement();
			assertEquals("cheatsheet", root.getTagName());
			assertTrue(root.getElementsByTagName("item").getLength() > 0);
		}
	}
}
