package com.privavik.eclipse.server.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A configuration file is reloaded when it changes on disk, and its listeners are told. */
public class XMLConfigFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFileChangedOnDiskIsReloadedOnceAndListenersAreTold() throws Exception {
		File file = tmp.newFile("server.xml");
		Files.write(file.toPath(), "<process:Server xmlns:process=\"p\" name=\"a\"/>".getBytes());
		XMLConfigFile config = new XMLConfigFile();
		final List<XMLConfigFile> told = new ArrayList<XMLConfigFile>();
		config.addFileChangeListener(told::add);
		config.setConfigFile(file);
		assertEquals("a", config.getString("Server/@name"));
		assertFalse(config.checkForModifications());

		Files.write(file.toPath(), "<process:Server xmlns:process=\"p\" name=\"b\"/>".getBytes());
		file.setLastModified(file.lastModified() + 2000);
		assertTrue(config.checkForModifications());
		assertFalse(config.checkForModifications());
		assertEquals("b", config.getString("Server/@name"));
		assertEquals(2, told.size());
	}

	@Test
	public void aMissingOrBrokenFileLeavesNothingLoaded() throws Exception {
		XMLConfigFile config = new XMLConfigFile();
		config.setConfigFile(new File(tmp.getRoot(), "absent.xml"));
		assertFalse(config.loaded());
		assertNull(config.getString("Server/@name"));
		File broken = tmp.newFile("broken.xml");
		Files.write(broken.toPath(), "<Server".getBytes());
		try {
			config.setConfigFile(broken);
			fail();
		} catch (PrivavikCoreException e) {
			assertFalse(config.loaded());
		}
		try {
			config.save();
			fail();
		} catch (PrivavikCoreException e) {
			// nothing loaded to save
		}
	}
}
