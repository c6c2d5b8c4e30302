package com.privavik.eclipse.sevenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.privavik.eclipse.sevenzip.internal.Activator;

public class SevenZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the activator on a bundle whose entries are the part folder's files, as the host does. */
	@BeforeClass
	public static void startBundle() throws Exception {
		File partFolder = new File("147_sevenzip").getAbsoluteFile();
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getEntry")
						? new File(partFolder, (String) args[0]).toURI().toURL()
						: null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		new Activator().start(context);
	}

	@Test
	public void extractsAnArchiveIntoANewDirectory() throws Exception {
		File content = tmp.newFolder("content");
		Files.write(new File(content, "readme.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		File archive = new File(tmp.getRoot(), "content.7z");
		Process p = new ProcessBuilder("7za", "a", archive.getPath(), "readme.txt").directory(content).start();
		assertEquals(0, p.waitFor());

		File target = new File(tmp.getRoot(), "out/nested");
		IStatus status = SevenZip.extract7z(archive, target, new NullProgressMonitor());

		assertTrue(status.getMessage(), status.isOK());
		assertEquals("hello", new String(Files.readAllBytes(new File(target, "readme.txt").toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void aBrokenArchiveFailsWithTheOutputAndRemovesTheDirectoryItCreated() throws Exception {
		File archive = tmp.newFile("broken.7z");
		Files.write(archive.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
		File target = new File(tmp.getRoot(), "out");

		IStatus status = SevenZip.extract7z(archive, target, new NullProgressMonitor());

		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().startsWith("Failure occurred extracting [" + archive + "]"));
		assertTrue(status.getMessage(), status.getMessage().contains("Exit code ["));
		assertFalse(target.exists());
	}
}
