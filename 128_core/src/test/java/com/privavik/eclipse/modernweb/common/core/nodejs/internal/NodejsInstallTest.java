package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The check that the Node.js install preference page and the launch tabs run on each install: the
 * path must name an existing, executable file, and a provided install says that it is broken.
 */
public class NodejsInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void executableFileIsValid() throws Exception {
		File node = tmp.newFile("node");
		node.setExecutable(true);
		new NodejsInstall("id", "Node", node.getAbsolutePath(), false).validateNodeJSInstall();
	}

	@Test
	public void missingPathOrFileIsRejected() throws Exception {
		assertRejected(new NodejsInstall("id", "Node", null, false), "no executable path");
		assertRejected(new NodejsInstall("id", "Node", " ", false), "no executable path");
		assertRejected(new NodejsInstall("id", "Node", new File(tmp.getRoot(), "absent").getAbsolutePath(), false),
				"does not exist");
		assertRejected(new NodejsInstall("id", "Node", tmp.newFolder("dir").getAbsolutePath(), false), "does not exist");
	}

	@Test
	public void fileWithoutExecuteBitIsRejected() throws Exception {
		File node = tmp.newFile("node");
		node.setExecutable(false);
		assertRejected(new NodejsInstall("id", "Node", node.getAbsolutePath(), false), "executable permission");
	}

	@Test
	public void providedInstallIsReportedBroken() throws Exception {
		NodejsInstall provided = new NodejsInstall("id", "Node", new File(tmp.getRoot(), "absent").getAbsolutePath(), true);
		assertRejected(provided, "Provided install is broken");
	}

	private static void assertRejected(NodejsInstall install, String expected) {
		try {
			install.validateNodeJSInstall();
			fail("accepted " + install.getPath());
		} catch (CoreException e) {
			String message = e.getStatus().getMessage();
			assertTrue(message, message.contains(expected));
		}
	}
}
