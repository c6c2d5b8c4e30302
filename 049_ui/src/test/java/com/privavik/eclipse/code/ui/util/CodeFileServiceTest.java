package com.privavik.eclipse.code.ui.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A workspace file on a remote file system, copied to a local file for the engine.
 */
public class CodeFileServiceTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void anUnchangedRemoteFileIsNotCopiedAgain() throws Exception {
		int[] copies = new int[1];
		IFile file = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
				(p, method, args) -> switch (method.getName()) {
				case "getFullPath" -> new Path("/remote/a.js");
				case "getName" -> "a.js";
				case "getContents" -> new ByteArrayInputStream(new byte[copies[0]++]);
				case "getModificationStamp" -> 3L;
				case "getLocalTimeStamp" -> 1600000000000L;
				default -> null;
				});
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			CodeFileService.getInstance().getOrSyncFileFor(file, true).get();
			CodeFileService.getInstance().getOrSyncFileFor(file, true).get();
		} finally {
			System.setProperty("user.home", userHome);
		}
		assertEquals(1, copies[0]);
	}
}
