package com.privavik.eclipse.blue.websphere.admin;

import static org.junit.Assert.assertNull;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** A server whose installation is not known yet gets no admin client (and no connection attempt). */
public class WebsphereAdminFactoryTest {

	@Test
	public void noServerLocationMeansNoClient() throws Exception {
		IWebSphereServer server = (IWebSphereServer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebSphereServer.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getConnectionType":
						return ConnectionType.SOAP;
					case "getServerAttribute":
						return null;
					default:
						throw new AssertionError("no connection expected: " + m.getName());
					}
				});
		assertNull(WebsphereAdminFactory.createWebSphereAdmin(server));
	}
}
