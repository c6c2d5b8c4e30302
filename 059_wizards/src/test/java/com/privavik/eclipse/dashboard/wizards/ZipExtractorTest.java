package com.privavik.eclipse.dashboard.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A template archive's single top folder is dropped: theme/css/a.css lands at dest/css/a.css. */
	@Test
	public void extractsTheTopFolderContentIntoTheDestination() throws Exception {
		File zip = tmp.newFile("theme.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] entry : new String[][] { { "theme/index.html", "<html/>" }, { "theme/css/a.css", "a{}" } }) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		File dest = new File(tmp.getRoot(), "WebContent");
		ZipExtractor.extract(zip.getPath(), dest.getPath(), new NullProgressMonitor());
		assertEquals("<html/>", Files.readString(new File(dest, "index.html").toPath()));
		assertEquals("a{}", Files.readString(new File(dest, "css/a.css").toPath()));
		assertFalse(new File(dest, "theme").exists());
	}
}
