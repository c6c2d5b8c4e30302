package com.privavik.eclipse.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.junit.Test;

/**
 * The proxy that BASICProxyWarningOnStartup checks: HTTPS before HTTP before SOCKS, entries
 * without a port skipped, nothing when proxies are off.
 */
public class PlatformCommonCoreTest {

	private static IProxyData data(String type, String host, int port) {
		return (IProxyData) Proxy.newProxyInstance(IProxyData.class.getClassLoader(), new Class<?>[] { IProxyData.class },
				(p, m, a) -> switch (m.getName()) {
				case "getType" -> type;
				case "getHost" -> host;
				case "getPort" -> port;
				default -> null;
				});
	}

	private static PlatformCommonCore coreWith(boolean enabled, IProxyData... entries) {
		Map<String, IProxyData> byType = new HashMap<>();
		for (IProxyData d : entries)
			byType.put(d.getType(), d);
		IProxyService service = (IProxyService) Proxy.newProxyInstance(IProxyService.class.getClassLoader(),
				new Class<?>[] { IProxyService.class }, (p, m, a) -> switch (m.getName()) {
				case "isProxiesEnabled" -> enabled;
				case "getProxyData" -> byType.get(a[0]);
				default -> null;
				});
		return new PlatformCommonCore(null) {
			@Override
			protected IProxyService getProxyService() {
				return service;
			}
		};
	}

	@Test
	public void prefersHttpsThenHttpThenSocksAndSkipsUnsetPorts() {
		IProxyData https = data(IProxyData.HTTPS_PROXY_TYPE, "secure.example", 8443);
		IProxyData http = data(IProxyData.HTTP_PROXY_TYPE, "plain.example", 8080);
		IProxyData socks = data(IProxyData.SOCKS_PROXY_TYPE, "socks.example", 1080);
		assertSame(https, coreWith(true, https, http, socks).getProxyData());
		assertSame(http, coreWith(true, data(IProxyData.HTTPS_PROXY_TYPE, "x", -1), http, socks).getProxyData());
		assertSame(socks, coreWith(true, socks).getProxyData());
		assertNull(coreWith(true, data(IProxyData.HTTP_PROXY_TYPE, "x", -1)).getProxyData());
	}

	@Test
	public void noProxyWhenDisabledOrNoService() {
		assertNull(coreWith(false, data(IProxyData.HTTPS_PROXY_TYPE, "h", 1)).getProxyData());
		assertNull(new PlatformCommonCore(null).getProxyData());
	}
}
