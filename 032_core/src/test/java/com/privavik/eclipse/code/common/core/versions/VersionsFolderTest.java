package com.privavik.eclipse.code.common.core.versions;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The latest of the versions installed in an installation folder. */
public class VersionsFolderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void latestVersionIsTheNewestSubfolder() throws Exception {
		tmp.newFolder("8.9.4");
		tmp.newFolder("10.16.0");
		tmp.newFolder("9.11.2");
		assertEquals("10.16.0", new VersionsFolder(tmp.getRoot()).getLatestVersion());
	}
}
