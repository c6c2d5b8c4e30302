package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NodeJSPropertyTesterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IFile file(String workspacePath, File location, long stamp) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getFileExtension":
						return new Path(workspacePath).getFileExtension();
					case "getFullPath":
						return new Path(workspacePath);
					case "getLocation":
						return new Path(location.getPath());
					case "exists":
						return location.exists();
					case "getModificationStamp":
						return stamp;
					default:
						return null;
					}
				});
	}

	@Test
	public void jsFilesAreRunnableWhateverTheirCaseOtherExtensionsAreNot() {
		NodeJSPropertyTester tester = new NodeJSPropertyTester();
		File none = new File(tmp.getRoot(), "none");
		assertTrue(tester.test(file("/p/app.js", none, 1), "isNodeJsRunnable", null, null));
		assertTrue(tester.test(file("/p/APP.JS", none, 1), "isNodeJsRunnable", null, null));
		assertFalse(tester.test(file("/p/app.ts", none, 1), "isNodeJsRunnable", null, null));
		assertFalse(tester.test(file("/p/app.js", none, 1), "otherProperty", null, null));
		assertFalse(tester.test("not a file", "isNodeJsRunnable", null, null));
	}

	@Test
	public void extensionlessFilesAreRunnableOnlyWithTheNodeShebangReReadWhenChanged() throws Exception {
		NodeJSPropertyTester tester = new NodeJSPropertyTester();
		File script = tmp.newFile("serve");
		Files.write(script.toPath(), "#!/usr/bin/env node\nconsole.log(1)\n".getBytes());
		assertTrue(tester.test(file("/p/serve", script, 1), "isNodeJsRunnable", null, null));

		Files.write(script.toPath(), "#!/bin/sh\necho 1\n".getBytes());
		// same stamp: the cached first line still counts
		assertTrue(tester.test(file("/p/serve", script, 1), "isNodeJsRunnable", null, null));
		// a new stamp makes it read again
		assertFalse(tester.test(file("/p/serve", script, 2), "isNodeJsRunnable", null, null));

		assertFalse(tester.test(file("/p/missing", new File(tmp.getRoot(), "missing"), 1), "isNodeJsRunnable", null, null));
	}
}
