package com.privavik.eclipse.code.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.code.core.engine.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings-tree mapping as SettingsTreeService loads it (JsonUtil.readJsonFromFile).
 */
public class SettingsNodeMappingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The service walks relocations, contributors and group settings without null checks at
	 * startup, so the shipped file must hold each list.
	 */
	@Test
	public void shippedMappingHoldsEveryListTheServiceWalks() {
		SettingsNodeMapping mapping = JsonUtil.readJsonFromFile(
				new File("049_ui/resources/settings-nodes-mapping.json"), SettingsNodeMapping.class);
		assertNotNull(mapping.getRelocations());
		assertNotNull(mapping.getContributors());
		assertNotNull(mapping.getGroupSettings());
		assertNotNull(mapping.getSettingRelocations());
		assertNull(mapping.findMapping("editor"));
		assertNull(mapping.findContent("editor", "workspace"));
	}

	@Test
	public void contentMatchesNodeAndScopeAndMappingTakesTheFirstMatch() throws IOException {
		File file = tmp.newFile("mapping.json");
		Files.write(file.toPath(), ("{\"contents\":["
				+ "{\"nodeid\":\"editor\",\"scope\":\"workspace\",\"content\":\"ws\"},"
				+ "{\"nodeid\":\"editor\",\"scope\":\"project\",\"content\":\"prj\"}],"
				+ "\"mappings\":[{\"nodeid\":\"html\",\"folderTarget\":\"a\"},{\"nodeid\":\"html\",\"folderTarget\":\"b\"}]}")
				.getBytes(StandardCharsets.UTF_8));
		SettingsNodeMapping mapping = JsonUtil.readJsonFromFile(file, SettingsNodeMapping.class);

		assertEquals("prj", mapping.findContent("editor", "project"));
		assertEquals("ws", mapping.findContent("editor", "workspace"));
		assertNull(mapping.findContent("editor", "folder"));
		assertNull(mapping.findContent("css", "workspace"));
		assertEquals("a", mapping.findMapping("html").getFolderTarget());
	}
}
