package com.privavik.eclipse.blue.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.blue.websphere.configuration.TestProfile;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.DeployMode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A local WebSphere server reads its settings from its installation's profile. */
@SuppressWarnings("restriction")
public class WebSphereServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private WebSphereServer delegate;

	@Before
	public void setUp() throws Exception {
		TestProfile profile = new TestProfile(tmp.getRoot());
		IServerType type = (IServerType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServerType.class },
				(p, m, a) -> "com.privavik.blue.websphere.server.v70");
		server = new Server("was1", "WebSphere 7", type);
		server.setAttribute("server-location", profile.install.getPath());
		delegate = new WebSphereServer();
		server.setDelegate(delegate, null);
	}

	@Test
	public void settingsComeFromTheDefaultProfileAndItsOnlyServer() {
		assertEquals("AppSrv01", delegate.getServerAttribute("profile-name"));
		assertEquals("server1", delegate.getServerAttribute("server-name"));
		assertEquals("c1", delegate.getServerAttribute("cell-name"));
		assertEquals("8880", delegate.getServerAttribute("port-soap"));
		assertEquals("true", delegate.getServerAttribute("security-enabled"));
		assertEquals("wasadmin", delegate.getServerAttribute("user-name"));
		assertEquals("IPC", delegate.getServerAttribute("conn-type"));
		assertEquals(tmp.getRoot().getPath() + "/profiles/AppSrv01/logs/server1/SystemOut.log", delegate.getStdLogFile().getPath());
		assertEquals(9060, delegate.getServerPorts()[0].getPort());
	}

	@Test
	public void thePasswordIsStoredEncrypted() {
		delegate.setServerAttribute("password", "secret");
		assertNotEquals("secret", server.getAttribute("password", (String) null));
		assertEquals("secret", delegate.getServerAttribute("password"));
	}

	@Test
	public void anEnabledSecurityNeedsAPassword() {
		List<String> messages = new ArrayList<String>();
		for (IStatus status : delegate.validate()) {
			messages.add(status.getMessage());
		}
		assertEquals("[Password must be specified]", messages.toString());
		delegate.setServerAttribute("password", "secret");
		assertEquals(0, delegate.validate().length);
	}

	@Test
	public void looseConfigPublishesOnlyExplodedAndAnUnknownPublisherIsRefused() {
		assertTrue(delegate.supports(DeployMode.EXPLODED));
		assertFalse(delegate.supports(DeployMode.PACKAGED));
		server.setAttribute("publisher-type", "classic");
		assertTrue(delegate.supports(DeployMode.PACKAGED));
		server.setAttribute("publisher-type", "ftp");
		try {
			delegate.supports(DeployMode.PACKAGED);
			throw new AssertionError();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("ftp"));
		}
	}
}
