package com.privavik.eclipse.webclipse.devsearch;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.AdvancedSearchQueryBuilder;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowSearcher;
import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** The question search's paging against a local HTTP server that answers like the search service. */
public class StackOverflowSearcherTest {

	private HttpServer server;

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		System.clearProperty("devsearch.stackexchange.url");
		Field f = DevSearchPlugin.class.getDeclaredField("plugin");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void searchMoreAsksForTheNextPageOnly() throws Exception {
		List<String> queries = new ArrayList<>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/2.2/search/advanced", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "{\"has_more\":true,\"items\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("devsearch.stackexchange.url", "http://127.0.0.1:" + server.getAddress().getPort());
		// The plug-in is not started by a framework here: hand it a context whose proxy service selects no proxy.
		IProxyService proxies = (IProxyService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProxyService.class }, (p, m, a) -> m.getName().equals("select") ? new IProxyData[0] : null);
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getServiceReference") ? ref : m.getName().equals("getService") ? proxies : null);
		DevSearchPlugin plugin = new DevSearchPlugin();
		Field f = DevSearchPlugin.class.getDeclaredField("plugin");
		f.setAccessible(true);
		f.set(null, plugin);
		f = DevSearchPlugin.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(plugin, context);

		StackOverflowSearcher.getInstance().search(new AdvancedSearchQueryBuilder("npe", null), 1);
		StackOverflowSearcher.getInstance().searchMore();

		assertEquals("site=stackoverflow&q=npe&page=2", queries.get(1));
	}
}
