package com.privavik.eclipse.blue.websphere.admin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.blue.websphere.admin.proxy.IWebSphereAdminClientProxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.server.core.IServer;
import org.junit.Before;
import org.junit.Test;

/** An admin client closes once: when its server's connection settings change or its connection dies. */
public class WebSphereAdminClientTest {

	private final Map<String, String> serverConfiguration = new HashMap<String, String>();
	private final List<String> proxyCalls = new ArrayList<String>();
	private final List<IWebSphereAdminClient> closed = new ArrayList<IWebSphereAdminClient>();
	private boolean alive = true;
	private WebSphereAdminClient client;

	@Before
	public void setUp() {
		serverConfiguration.put("port", "8880");
		IServer server = (IServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServer.class },
				(p, m, a) -> m.getName().equals("getName") ? "server1" : null);
		IWebSphereServer webSphere = (IWebSphereServer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebSphereServer.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getServer":
						return server;
					case "getAdminClientConfiguration":
						return new HashMap<String, String>(serverConfiguration);
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
		IWebSphereAdminClientProxy proxy = (IWebSphereAdminClientProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebSphereAdminClientProxy.class }, (p, m, a) -> {
					proxyCalls.add(m.getName());
					switch (m.getName()) {
					case "isAlive":
						return alive;
					case "getPorts":
						return Collections.singletonMap("port-soap", 8880);
					default:
						return null;
					}
				});
		client = new WebSphereAdminClient(proxy, webSphere, new WebSphereAdminThread(getClass().getClassLoader()),
				new HashMap<String, String>(serverConfiguration));
		IWebSphereAdminClientListener listener = closed::add;
		client.addListener(listener);
		client.addListener(listener);
	}

	@Test
	public void changedConnectionSettingsCloseTheClientOnce() throws Exception {
		client.disconnectIfOutdated();
		assertTrue(client.isAlive());
		serverConfiguration.put("port", "8881");
		client.disconnectIfOutdated();
		client.disconnect();
		assertFalse(client.isAlive());
		assertEquals(1, closed.size());
		assertEquals(1, Collections.frequency(proxyCalls, "disconnect"));
		assertEquals(8880, client.getPort("port-soap"));
		assertEquals(-1, client.getPort("port-http"));
	}

	@Test
	public void aDeadConnectionIsDroppedAndReportedOnce() {
		assertTrue(client.isAliveBlocking());
		alive = false;
		assertFalse(client.isAliveBlocking());
		assertFalse(client.isAliveBlocking());
		assertEquals(1, closed.size());
	}
}
