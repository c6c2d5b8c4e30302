package com.privavik.eclipse.webclipse.devsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webclipse.devsearch.code.github.GitHubSearch;
import com.privavik.eclipse.webclipse.devsearch.code.github.GitHubSearcher;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.AdvancedSearchQueryBuilder;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowSearcher;
import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow.StackOverflowPage;
import com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow.StackOverflowScope;
import com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow.StackOverflowScopeFactory;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.ui.IEngineDescriptor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** The repository and question searches against a local HTTP server that answers like the search services. */
public class GitHubSearchTest {

	private HttpServer server;
	private final List<String> queries = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search/repositories", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = ("{\"total_count\":25,\"items\":[{\"name\":\"json-parser\",\"description\":\"A parser\","
					+ "\"html_url\":\"http://127.0.0.1/json-parser\",\"text_matches\":[{\"fragment\":\"fast json parser\"}]}]}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/2.2/search/advanced", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "{\"has_more\":true,\"items\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("devsearch.github.url", "http://127.0.0.1:" + server.getAddress().getPort());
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
		set(DevSearchPlugin.class, null, "plugin", plugin);
		set(DevSearchPlugin.class, plugin, "context", context);
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		System.clearProperty("devsearch.github.url");
		System.clearProperty("devsearch.stackexchange.url");
		set(DevSearchPlugin.class, null, "plugin", null);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	public void searchCollectsRepositoriesAndKeepsPagingState() throws Exception {
		List<ISearchEngineResult> collected = new ArrayList<>();
		ISearchEngineResultCollector collector = new ISearchEngineResultCollector() {
			public void accept(ISearchEngineResult result) {
				collected.add(result);
			}

			public void accept(ISearchEngineResult[] results) {
				collected.addAll(List.of(results));
			}

			public void error(org.eclipse.core.runtime.IStatus status) {
			}
		};
		new GitHubSearch().run("json parser", null, collector, new NullProgressMonitor());

		assertEquals(1, collected.size());
		assertEquals("json-parser", collected.get(0).getLabel());
		assertEquals("http://127.0.0.1/json-parser", collected.get(0).getHref());
		assertTrue(collected.get(0).getScore() > 0);
		assertTrue(queries.get(0).contains("q=json+parser"));
		// 25 hits, 10 a page: a second page exists, and fetching it asks for page 2 (appended last).
		assertTrue(GitHubSearcher.getInstance().hasMoreResults());
		assertEquals(1, GitHubSearcher.getInstance().searchMore().length);
		assertTrue(queries.get(1).endsWith("&page=2"));
	}

	@Test
	public void questionSearchMoreAsksForTheNextPageOnly() throws Exception {
		StackOverflowSearcher.getInstance().search(new AdvancedSearchQueryBuilder("npe", null), 1);
		StackOverflowSearcher.getInstance().searchMore();

		assertEquals("site=stackoverflow&q=npe&page=2", queries.get(1));
	}

	@Test
	public void aPickedQuestionDateReachesTheScopeAndAnUntouchedOneStaysUnset() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			PreferenceStore store = new PreferenceStore();
			Hashtable<String, Object> parameters = new Hashtable<>();
			IEngineDescriptor engine = (IEngineDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IEngineDescriptor.class },
					(p, m, a) -> m.getName().equals("getId") ? "so" : m.getName().equals("getParameters") ? parameters : null);
			StackOverflowPage page = new StackOverflowPage();
			page.init(engine, "scopes");
			page.setPreferenceStore(store);
			// the page's own controls (the frame around them asks for a running workbench)
			Method contents = StackOverflowPage.class.getDeclaredMethod("createScopeContents", Composite.class);
			contents.setAccessible(true);
			contents.invoke(page, shell);
			Field toDate = StackOverflowPage.class.getDeclaredField("toDate");
			toDate.setAccessible(true);
			DateTime to = (DateTime) toDate.get(page);
			to.setDate(2020, 0, 15);
			to.notifyListeners(SWT.Selection, new Event());
			page.performOk();

			StackOverflowScope scope = (StackOverflowScope) new StackOverflowScopeFactory().createSearchScope(store, "so", parameters);
			assertEquals(new GregorianCalendar(2020, 0, 15).getTime(), scope.getToDate());
			assertNull(scope.getFromDate());
		} finally {
			shell.dispose();
		}
	}
}
