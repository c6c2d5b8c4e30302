package com.privavik.eclipse.blue.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.blue.websphere.configuration.ServerFile;
import com.privavik.eclipse.blue.websphere.configuration.TestProfile;
import com.privavik.eclipse.blue.websphere.v70.IWebSphere70Constants;
import com.privavik.eclipse.blue.websphere.v70.WebSphere70Behaviour;
import com.privavik.eclipse.j2eedt.core.IEARProject;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starting a local server in debug mode switches debugging on in its server.xml, on a free port:
 * the VM itself runs in run mode until a debugger attaches.
 */
@SuppressWarnings("restriction")
public class WebSphereServerBehaviourTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private WebSphereServer delegate;
	private WebSphere70Behaviour behaviour;

	@Before
	public void setUp() throws Exception {
		TestProfile profile = new TestProfile(tmp.getRoot());
		IServerType type = (IServerType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServerType.class },
				(p, m, a) -> "com.privavik.blue.websphere.server.v70");
		server = new Server("was1", "WebSphere 7", type);
		server.setAttribute("server-location", profile.install.getPath());
		delegate = new WebSphereServer();
		server.setDelegate(delegate, null);
		behaviour = new WebSphere70Behaviour();
		server.setBehaviour(behaviour, null);
	}

	@Test
	public void appClientArgsOfAnEARNotDeployedHereAreTheServersOwn() throws Exception {
		IEARProject ear = (IEARProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEARProject.class },
				(p, m, a) -> null);
		server.setAttribute("java-location", "/jdk");
		assertEquals(IWebSphere70Constants.CLIENT_LAUNCH_VM_ARGS.length, behaviour.getAppClientVMArgs(ear).length);
	}

	@Test
	public void debugStartEnablesDebuggingOnTheNextFreePortAndStopsWithoutAClient() throws Exception {
		try (ServerSocket busy = new ServerSocket(Integer.parseInt(delegate.getServerConfigFile().getDebugPort()))) {
			behaviour.launchAboutToRun(null, "debug", null);
			assertEquals(IServer.STATE_STARTING, server.getServerState());
			assertEquals("run", server.getMode());
			ServerFile saved = new ServerFile(delegate);
			assertTrue(saved.isDebugMode());
			assertEquals(busy.getLocalPort() + 1, Integer.parseInt(saved.getDebugPort()));
		}
		behaviour.stop(false);
		assertEquals(IServer.STATE_STOPPED, server.getServerState());
	}
}
