package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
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

	@Test
	public void launchWithoutAnyDefaultInstallIsRejected() throws Exception {
		// a launch configuration that names neither a path nor an install, with no mapped project,
		// in a workspace that has no default install
		ILaunchConfiguration config = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> null);
		INodejsInstallManager noDefault = (INodejsInstallManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { INodejsInstallManager.class }, (proxy, method, args) -> null);
		Field instance = NodejsInstallManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, noDefault);
		try {
			NodejsInstallManager.validateNodeJSPath(config);
			fail("accepted a launch without a Node.js install");
		} catch (CoreException e) {
			assertTrue(e.getStatus().getMessage(), e.getStatus().getMessage().contains("Select a valid Node.js installation"));
		} finally {
			instance.set(null, null);
		}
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
