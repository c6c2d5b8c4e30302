package com.privavik.eclipse.code.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extracting an archive whose entries give their sizes only after their data, as java.util.zip
 * writes compressed entries.
 */
public class UnzipperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String os;

	/**
	 * Outside a running platform Platform.getOS() answers from this property.
	 */
	@Before
	public void setOs() {
		os = System.getProperty("osgi.os");
		if (os == null) {
			System.setProperty("osgi.os", System.getProperty("os.name").startsWith("Windows") ? "win32" : "linux");
		}
	}

	@After
	public void clearOs() {
		if (os == null) {
			System.clearProperty("osgi.os");
		}
	}

	@Test
	public void entriesOfUnknownSizeAreExtracted() throws Exception {
		File archive = tmp.newFile("pack.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("bin/"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("bin/readme.txt"));
			zip.write("hello".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		File destination = tmp.newFolder("out");

		assertTrue(new Unzipper(archive, destination).unzip(new NullProgressMonitor()));
		assertEquals("hello",
				new String(Files.readAllBytes(new File(destination, "bin/readme.txt").toPath()), StandardCharsets.UTF_8));
	}
}
