package com.privavik.eclipse.easie.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The web service project page lists the WebSphere servers of each version by type: a server's id
 * is its type, or its type, "#" and the instance name.
 */
public class ServersByTypeTest {

	private static IAppServer server(String id) {
		return (IAppServer) Proxy.newProxyInstance(IAppServer.class.getClassLoader(), new Class<?>[] { IAppServer.class },
				(proxy, method, args) -> "getId".equals(method.getName()) ? id
						: "equals".equals(method.getName()) ? proxy == args[0]
						: "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : null);
	}

	private static List<String> ids(List<IAppServer> servers) {
		List<String> ids = new ArrayList<>();
		for (IAppServer server : servers) {
			ids.add(server.getId());
		}
		return ids;
	}

	@Test
	public void aTypeMatchesItsOwnIdsOnly() {
		EASIECore core = new EASIECore();
		core.registerServer(server("websphere8Server"));
		core.registerServer(server("websphere8Server#Node2"));
		core.registerServer(server("websphere85Server#Default"));

		assertEquals(List.of("websphere8Server", "websphere8Server#Node2"), ids(core.getServersByType("websphere8Server")));
		assertEquals(List.of("websphere85Server#Default"), ids(core.getServersByType("websphere85Server")));
		assertEquals(List.of(), ids(core.getServersByType("websphere7Server")));
	}
}
