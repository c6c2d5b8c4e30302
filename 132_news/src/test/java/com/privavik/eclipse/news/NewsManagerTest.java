package com.privavik.eclipse.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.eclipse.mylyn.commons.notifications.core.AbstractNotification;
import org.eclipse.recommenders.news.api.NewsItem;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The news plug-in in an Equinox framework with the Eclipse runtime, fetching its feed from a
 * server on this machine, and called as the woven news notifications call it: NewsManager loaded
 * from the bundle and getRandomItem invoked by reflection with the notifications shown.
 */
public class NewsManagerTest {

	private static final Path CLASSES = path(NewsPlugin.class);

	private static Path dir;
	private static Framework framework;
	private static Bundle news;
	private static HttpServer server;
	private static volatile int status;
	private static volatile String feed;

	@BeforeClass
	public static void startFramework() throws Exception {
		dir = Files.createTempDirectory("news-osgi");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed", exchange -> {
			byte[] body = feed.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty(NewsManager.NEWS_URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/feed");

		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
		// the library and the notification/news types come from the test's class path, so that the
		// test and the plug-in see the same classes
		config.put("org.osgi.framework.system.packages.extra", String.join(",", "org.apache.http",
				"org.apache.http.auth", "org.apache.http.client", "org.apache.http.client.config",
				"org.apache.http.client.methods", "org.apache.http.conn",
				"org.apache.http.conn.routing", "org.apache.http.impl.client", "org.apache.http.impl.conn",
				"org.eclipse.mylyn.commons.notifications.core", "org.eclipse.recommenders.news.api"));
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar") && !entry.contains("org.eclipse.osgi-") && isBundle(entry)) {
				framework.getBundleContext().installBundle("reference:" + new File(entry).toURI());
			}
		}
		for (String part : new String[] { "134_patches", "135_patches", "045_patches" }) {
			framework.getBundleContext().installBundle(part(part).toUri().toString());
		}
		news = framework.getBundleContext().installBundle(part("132_news").toUri().toString());
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (String bsn : new String[] { "org.eclipse.equinox.common", "org.eclipse.core.runtime",
				"org.eclipse.core.net" }) {
			for (Bundle b : framework.getBundleContext().getBundles()) {
				if (b.getSymbolicName().equals(bsn)) {
					b.start();
				}
			}
		}
		news.start();
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
		server.stop(0);
		System.clearProperty(NewsManager.NEWS_URL_PROPERTY);
	}

	@Before
	public void serveFeed() {
		status = 200;
		feed = "<rss><channel><title>News</title>"
				+ "<item><title>Release 2025</title><link>http://127.0.0.1/release</link></item>"
				+ "<item><title>No link</title></item>"
				+ "<item><title>Bad link</title><link>not a uri</link></item>"
				+ "</channel></rss>";
	}

	@After
	public void forgetInjection() throws Exception {
		Class<?> scope = news.loadClass("org.eclipse.core.runtime.preferences.InstanceScope");
		Object node = scope.getMethod("getNode", String.class).invoke(scope.getField("INSTANCE").get(null),
				"com.privavik.myeclipse.feed");
		node.getClass().getMethod("remove", String.class).invoke(node, "last.new.injection");
	}

	private static Object getRandomItem(List<AbstractNotification> notifications) throws Exception {
		Method method = news.loadClass(NewsManager.class.getName()).getMethod("getRandomItem", List.class);
		return method.invoke(null, notifications);
	}

	private static List<AbstractNotification> shown(Date date) {
		List<AbstractNotification> notifications = new ArrayList<>();
		notifications.add(new AbstractNotification() {
			public Date getDate() {
				return date;
			}
		});
		return notifications;
	}

	private static Object field(Object item, String name) throws Exception {
		Field f = NewsItem.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(item);
	}

	@Test
	public void injectsAFeedItemBeforeTheShownNotificationAtMostEveryFourHours() throws Exception {
		Object item = getRandomItem(shown(new Date(1_700_000_000_000L)));

		assertNotNull(item);
		assertEquals("Release 2025", field(item, "title"));
		assertEquals(new URI("http://127.0.0.1/release"), field(item, "uri"));
		assertEquals(new Date(1_699_999_999_000L), field(item, "date"));
		assertEquals("com.privavik.myeclipse.feed", field(item, "id"));
		// the next poll within four hours gets nothing
		assertNull(getRandomItem(shown(new Date())));
	}

	@Test
	public void aFailedOrEmptyFeedInjectsNothingAndIsTriedAgain() throws Exception {
		status = 500;
		assertNull(getRandomItem(shown(new Date())));
		status = 200;
		feed = "<rss><channel><item><title>No link</title></item></channel></rss>";
		assertNull(getRandomItem(shown(new Date())));
		// nothing was injected, so the next poll fetches again
		serveFeed();
		assertNotNull(getRandomItem(shown(new Date())));
	}

	private static boolean isBundle(String jar) {
		try (JarFile jf = new JarFile(jar)) {
			return jf.getManifest() != null
					&& jf.getManifest().getMainAttributes().getValue("Bundle-SymbolicName") != null;
		} catch (IOException e) {
			return false;
		}
	}

	private static Path path(Class<?> c) {
		try {
			return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The part's bundle as the build jars it: manifest, plugin.xml and the classes of its sources. */
	private static Path part(String name) throws IOException {
		Path src = Paths.get(name, "src/main/java");
		Path jar = dir.resolve(name + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()));
				Stream<Path> files = Files.walk(CLASSES)) {
			add(out, "META-INF/MANIFEST.MF", Files.readAllBytes(Paths.get(name, "META-INF/MANIFEST.MF")));
			if (Files.exists(Paths.get(name, "plugin.xml"))) {
				add(out, "plugin.xml", Files.readAllBytes(Paths.get(name, "plugin.xml")));
			}
			for (Path cls : files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
				String entry = CLASSES.relativize(cls).toString().replace(File.separatorChar, '/');
				if (Files.exists(src.resolve(entry.replaceAll("(\\$.*)?\\.class$", ".java")))) {
					add(out, entry, Files.readAllBytes(cls));
				}
			}
		}
		return jar;
	}

	private static void add(JarOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}
}
