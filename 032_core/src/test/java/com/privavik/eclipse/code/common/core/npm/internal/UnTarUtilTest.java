package com.privavik.eclipse.code.common.core.npm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The extraction steps of the Node.js and NPM install jobs. */
public class UnTarUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void npmArchiveLandsInVersionFolderWithoutPrefix() throws Exception {
		File tgz = tgz("package/package.json", "package/bin/npm-cli.js");
		File dest = tmp.newFolder("10.8.2");
		UnTarUtil.unTar(tgz.getPath(), "package", dest.getPath());
		assertEquals("package/bin/npm-cli.js", read(new File(dest, "bin/npm-cli.js")));
		assertFalse(new File(dest, "package").exists());
	}

	@Test
	public void tarEntryOutsideTargetIsRefused() throws Exception {
		File tgz = tgz("package/../../evil.txt");
		File dest = tmp.newFolder("out");
		try {
			UnTarUtil.unTar(tgz.getPath(), "package", dest.getPath());
			fail();
		} catch (PrivavikCoreException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void windowsNodeZipKeepsOnlyItsTopFolderContents() throws Exception {
		File zip = tmp.newFile("node.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "node-v8.9.4-win-x64/node.exe", "other/x.txt", "node-v8.9.4-win-x64/../../evil" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		File dest = tmp.newFolder("8.9.4");
		try {
			ZipUtils.extract(zip, dest, "node-v8.9.4-win-x64");
			fail();
		} catch (IOException expected) {
		}
		assertEquals("node-v8.9.4-win-x64/node.exe", read(new File(dest, "node.exe")));
		assertFalse(new File(dest, "x.txt").exists());
		assertFalse(new File(tmp.getRoot(), "evil").exists());
	}

	private File tgz(String... names) throws IOException {
		File file = tmp.newFile();
		try (OutputStream fos = new FileOutputStream(file);
				TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(fos))) {
			for (String name : names) {
				byte[] data = name.getBytes(StandardCharsets.UTF_8);
				TarArchiveEntry entry = new TarArchiveEntry(name, true);
				entry.setSize(data.length);
				tar.putArchiveEntry(entry);
				tar.write(data);
				tar.closeArchiveEntry();
			}
		}
		return file;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
