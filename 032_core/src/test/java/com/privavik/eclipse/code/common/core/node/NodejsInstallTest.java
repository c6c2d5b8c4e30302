package com.privavik.eclipse.code.common.core.node;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NodejsInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void executableInstallIsValid() throws Exception {
		File node = tmp.newFile("node");
		node.setExecutable(true);
		new NodejsInstall("id", "Node", node.getPath(), false).validateNodeJSInstall();
	}

	@Test
	public void missingOrNotExecutableInstallIsRefused() throws Exception {
		File plain = tmp.newFile("plain");
		plain.setExecutable(false);
		assertRefused(new File(tmp.getRoot(), "none").getPath(), "does not exist");
		assertRefused(plain.getPath(), "executable permission");
		assertRefused(" ", "no executable path");
	}

	private static void assertRefused(String path, String reason) {
		try {
			NodejsInstall.validateInstall(false, path);
			fail("accepted " + path);
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}
}
