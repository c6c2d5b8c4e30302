package com.privavik.eclipse.webclipse.evergreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The updates plug-in in an Equinox framework with the Eclipse runtime: its manager fetches the
 * release manifest from a server on this machine (the manifest URL setting points it there), and
 * the rules that the update and the release notes rest on, called in the bundle by reflection.
 */
public class EvergreenManifestTest {

	private static final Path CLASSES = path(EvergreenPlugin.class);
	private static final String URL_PROPERTY = "com.privavik.devstyle.manifest.url";

	private static Path dir;
	private static Framework framework;
	private static Bundle evergreen;
	private static HttpServer server;
	private static volatile String manifest;
	/** When set, the server sends only the first half of the manifest, with the whole one's tag. */
	private static volatile boolean cut;
	private static final List<String> etagsSent = new ArrayList<>();

	@BeforeClass
	public static void startFramework() throws Exception {
		dir = Files.createTempDirectory("evergreen-osgi");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/devstyle.json", exchange -> {
			String sent = exchange.getRequestHeaders().getFirst("If-None-Match");
			synchronized (etagsSent) {
				etagsSent.add(sent);
			}
			String etag = "\"" + manifest.hashCode() + "\"";
			if (etag.equals(sent)) {
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
				return;
			}
			byte[] body = (cut ? manifest.substring(0, manifest.length() / 2) : manifest).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Etag", etag);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/devstyle.json");

		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
		// the libraries that are no bundles come from the test's class path
		config.put("org.osgi.framework.system.packages.extra", String.join(",", "org.json.simple",
				"org.json.simple.parser", "org.apache.http", "org.apache.http.client",
				"org.apache.http.client.methods", "org.apache.http.impl.client", "org.apache.http.util",
				"org.apache.commons.httpclient", "org.apache.commons.httpclient.methods",
				"org.apache.commons.httpclient.params",
				// imports of served bundles that nothing here provides (the host makes them optional)
				"javax.servlet;version=\"2.5\"", "javax.servlet.http;version=\"2.5\"",
				"javax.servlet.jsp;version=\"2.0\"", "org.w3c.css.sac;version=\"1.3.0\"",
				"org.w3c.css.sac.helpers;version=\"1.3.0\"", "org.jdom;version=\"1.1.3\"",
				"org.jdom.output;version=\"1.1.3\"", "org.jdom.input;version=\"1.1.3\"", "org.jdom.xpath;version=\"1.1.3\""));
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar") && !entry.contains("org.eclipse.osgi-") && isBundle(entry)) {
				framework.getBundleContext().installBundle("reference:" + new File(entry).toURI());
			} else if (new File(entry).getName().startsWith("batik-")) {
				framework.getBundleContext().installBundle(wrap(entry).toUri().toString());
			}
		}
		for (String part : new String[] { "134_patches", "045_patches", "169_webicons", "010_privavik", "163_evergreen" }) {
			framework.getBundleContext().installBundle(part(part, part, null).toUri().toString());
		}
		// the core plug-in's packages of 168_com (and of 057_core once it is in the build)
		framework.getBundleContext().installBundle(part("168_com/com.privavik.eclipse.core",
				"168_com,057_core", "com/privavik/eclipse/core/").toUri().toString());
		// the product enum the core plug-in and this one read (003_com's common platform bundle)
		framework.getBundleContext().installBundle(part("003_com/com.privavik.eclipse.core.common.platform",
				"003_com", "com/privavik/eclipse/code/core/common/").toUri().toString());
		evergreen = framework.getBundleContext().installBundle(part("164_evergreen", "164_evergreen", null).toUri().toString());
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (String bsn : new String[] { "org.eclipse.equinox.common", "org.eclipse.core.runtime" }) {
			for (Bundle b : framework.getBundleContext().getBundles()) {
				if (b.getSymbolicName().equals(bsn)) {
					b.start();
				}
			}
		}
		evergreen.start();
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
		server.stop(0);
		System.clearProperty(URL_PROPERTY);
	}

	@Before
	public void serveRelease() {
		manifest = manifest("2.1.0");
	}

	private static String manifest(String release) {
		return "{\"updates\": {\"repository-url\": \"http://127.0.0.1/site/\", \"release-version\": \"" + release + "\","
				+ " \"check-interval\": 3600000, \"notify-updated\": 0,"
				+ " \"eclipse-roots\": [{\"id\": \"suite.feature.group\", \"version\": \"" + release + "\"}],"
				+ " \"release-notes\": {\"id\": \"notes-" + release + "\", \"release-label\": \"" + release + "\","
				+ " \"updates\": [{\"id\": \"b1\", \"message\": \"New editor\"}]}},"
				+ " \"notifications2\": [{\"id\": \"n1\", \"title\": \"Webinar\", \"message\": \"Join us\","
				+ " \"from\": \"2026-01-01\", \"to\": \"2026-01-31\", \"action\": {\"label\": \"Open\", \"url\": \"http://127.0.0.1/w\"}}]}";
	}

	@Test
	public void theManagerFetchesTheManifestAndAManualCheckFetchesTheNewRelease() throws Exception {
		Class<?> managerClass = evergreen.loadClass(EvergreenPlugin.class.getPackage().getName() + ".EvergreenManager");
		Object manager = call(managerClass, "getInstance");
		Object current = null;
		for (int i = 0; i < 100 && current == null; i++) {
			Thread.sleep(100);
			current = call(manager, "getCurrentManifest");
		}
		assertEquals("2.1.0", call(call(current, "getUpdates"), "getReleaseVersion"));
		Object notification = call(call(current, "getNotifications"), "get", 0);
		assertEquals("Open", call(call(notification, "getAction"), "getLabel"));
		assertEquals("notes-2.1.0", call(call(manager, "getReleaseNotes"), "getId"));

		// what the Check for Updates command runs: the new release on the server is fetched now
		manifest = manifest("2.2.0");
		assertNull(call(manager, "checkForUpdates"));
		// the job may still be running when the command's wait ends on a busy machine
		Object release = null;
		for (int i = 0; i < 200 && !"2.2.0".equals(release); i++) {
			release = call(call(call(manager, "getCurrentManifest"), "getUpdates"), "getReleaseVersion");
			Thread.sleep(100);
		}
		assertEquals("2.2.0", release);
		synchronized (etagsSent) {
			// the second request sent the first answer's tag
			assertEquals(Arrays.asList(null, "\"" + manifest("2.1.0").hashCode() + "\""), etagsSent.subList(0, 2));
		}
	}

	@Test
	public void anUnchangedOrUnreachableManifestIsNoUpdate() throws Exception {
		Class<?> cacheClass = evergreen.loadClass("com.privavik.eclipse.webclipse.evergreen.manifest.EvergreenManifestCache");
		Object devstyle = cacheClass.getField("DEVSTYLE").get(null);
		call(devstyle, "updateManifestFromServer");
		assertFalse((Boolean) call(devstyle, "updateManifestFromServer"));
		String url = System.getProperty(URL_PROPERTY);
		System.setProperty(URL_PROPERTY, "http://127.0.0.1:1/devstyle.json");
		try {
			assertFalse((Boolean) call(devstyle, "updateManifestFromServer"));
		} finally {
			System.setProperty(URL_PROPERTY, url);
		}
		assertTrue((Boolean) call(devstyle, "hasManifest"));
	}

	@Test
	public void aTruncatedManifestIsFetchedInFullNextTime() throws Exception {
		Class<?> cacheClass = evergreen.loadClass("com.privavik.eclipse.webclipse.evergreen.manifest.EvergreenManifestCache");
		Object devstyle = cacheClass.getField("DEVSTYLE").get(null);
		manifest = manifest("2.3.0");
		cut = true;
		try {
			assertFalse((Boolean) call(devstyle, "updateManifestFromServer"));
		} finally {
			cut = false;
		}
		assertTrue((Boolean) call(devstyle, "updateManifestFromServer"));
		assertEquals("2.3.0", call(call(call(devstyle, "getLatestManifest"), "getUpdates"), "getReleaseVersion"));
	}

	@Test
	public void mergingKeepsOwnRootsAddsNewOnesAndTakesTheHigherRelease() throws Exception {
		Object own = parse("{\"updates\": {\"repository-url\": \"http://127.0.0.1/a/\", \"release-version\": \"1.2.0\","
				+ " \"check-interval\": 1, \"notify-updated\": 1, \"eclipse-roots\": [{\"id\": \"x\", \"version\": \"1.0.0\"}]}}");
		Object other = parse("{\"updates\": {\"repository-url\": \"http://127.0.0.1/b/\", \"release-version\": \"1.10.0\","
				+ " \"check-interval\": 1, \"notify-updated\": 1,"
				+ " \"eclipse-roots\": [{\"id\": \"x\", \"version\": \"9.0.0\"}, {\"id\": \"y\", \"version\": \"2.0.0\"}]}}");
		call(own, "mergeFeaturesFrom", other);

		Object updates = call(own, "getUpdates");
		List<?> roots = (List<?>) call(updates, "getEclipseRoots");
		assertEquals(2, roots.size());
		assertEquals("1.0.0", call(roots.get(0), "getVersion"));
		assertEquals("y", call(roots.get(1), "getId"));
		assertEquals(2, ((java.util.Set<?>) call(updates, "getRepositoryUrls")).size());
		assertEquals("1.10.0", call(updates, "getReleaseVersion"));
	}

	@Test
	public void releaseNoteBlocksFollowTheirConditions() throws Exception {
		Class<?> versions = evergreen.loadClass("com.privavik.eclipse.webclipse.evergreen.ReleaseVersionsUtil");
		call(versions, "saveCurId", call(versions, "getSavedNotesIds"), "seen");
		Class<?> factory = evergreen.loadClass("com.privavik.eclipse.webclipse.evergreen.DialogBlocksFactory");
		// the condition-free first block is shown only because a later block is shown
		assertEquals(Arrays.asList("intro", "seen-before", "always"), ids(call(factory, "getVisibleBlocks", array(
				"[{\"id\": \"intro\"},"
				+ " {\"id\": \"seen-before\", \"show-if\": {\"showed-release-notes\": [\"other\", \"seen\"]}},"
				+ " {\"id\": \"hidden\", \"hide-if\": {\"showed-release-notes\": \"seen\"}},"
				+ " {\"id\": \"not-seen\", \"show-if\": {\"showed-release-notes\": \"never\"}},"
				+ " {\"id\": \"not-installed\", \"show-if\": {\"bundles\": \"no.such.bundle\"}},"
				+ " {\"id\": \"always\", \"hide-if\": {\"unknown\": true}}]"))));
		// hide-if wins over show-if, and with nothing later shown the first block goes too
		assertEquals(Arrays.asList(), ids(call(factory, "getVisibleBlocks", array("[{\"id\": \"intro\"},"
				+ " {\"id\": \"both\", \"hide-if\": {\"showed-release-notes\": \"seen\"}, \"show-if\": {\"showed-release-notes\": \"seen\"}}]"))));
	}

	private Object parse(String json) throws Exception {
		Class<?> manifestClass = evergreen.loadClass("com.privavik.eclipse.webclipse.evergreen.manifest.internal.EvergreenManifest");
		return manifestClass.getConstructors()[0].newInstance(new JSONParser().parse(json));
	}

	private static List<Object> ids(Object blocks) throws Exception {
		List<Object> ids = new ArrayList<>();
		for (Object block : (Object[]) blocks) {
			ids.add(call(block, "getID"));
		}
		return ids;
	}

	private static JSONArray array(String json) throws Exception {
		JSONArray array = (JSONArray) new JSONParser().parse(json);
		for (Object block : array) {
			((Map<String, Object>) block).put("message", "m");
		}
		return array;
	}

	/** Calls the public method of that name and number of arguments (static when target is a class). */
	private static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean isBundle(String jar) {
		try (JarFile jf = new JarFile(jar)) {
			return jf.getManifest() != null
					&& jf.getManifest().getMainAttributes().getValue("Bundle-SymbolicName") != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** A library jar wrapped as the bundle that the CSS engine requires, as the host does it. */
	private static Path wrap(String entry) throws IOException {
		String name = new File(entry).getName();
		String bsn = "org.apache.batik." + name.replaceAll("^batik-|-\\d.*$", "");
		String version = name.replaceAll("^.*-(\\d+(\\.\\d+)*).*\\.jar$", "$1");
		Path jar = dir.resolve(name);
		try (JarFile in = new JarFile(entry); JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			java.util.Set<String> packages = new java.util.TreeSet<>();
			for (ZipEntry e : java.util.Collections.list(in.entries())) {
				if (e.getName().endsWith(".class") && e.getName().contains("/") && !e.getName().startsWith("META-INF/")) {
					packages.add(e.getName().substring(0, e.getName().lastIndexOf('/')).replace('/', '.'));
				} else if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
					continue;
				}
				add(out, e.getName(), in.getInputStream(e).readAllBytes());
			}
			String manifest = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + bsn
					+ "\nBundle-Version: " + version + "\nDynamicImport-Package: *\n"
					+ (packages.isEmpty() ? "" : "Export-Package: " + String.join(";version=\"" + version + "\",", packages)
							+ ";version=\"" + version + "\"\n");
			add(out, "META-INF/MANIFEST.MF", manifest.replaceAll("(.{70})", "$1\n ").getBytes(StandardCharsets.UTF_8));
		}
		return jar;
	}

	private static Path path(Class<?> c) {
		try {
			return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A bundle as the build jars it: the manifest and files of the folder, and the classes whose
	 * sources are in the parts named (only under the package prefix, when one is given).
	 */
	private static Path part(String folder, String parts, String prefix) throws IOException {
		Path jar = dir.resolve(folder.replace('/', '_') + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()));
				Stream<Path> classes = Files.walk(CLASSES)) {
			add(out, "META-INF/MANIFEST.MF", Files.readAllBytes(Paths.get(folder, "META-INF/MANIFEST.MF")));
			for (String file : new String[] { "plugin.xml", "icons/thumbsup.png", "icons/thumbsdown.png" }) {
				if (Files.exists(Paths.get(folder, file))) {
					add(out, file, Files.readAllBytes(Paths.get(folder, file)));
				}
			}
			for (Path cls : classes.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
				String entry = CLASSES.relativize(cls).toString().replace(File.separatorChar, '/');
				String source = entry.replaceAll("(\\$.*)?\\.class$", ".java");
				for (String part : parts.split(",")) {
					if ((prefix == null || entry.startsWith(prefix))
							&& Files.exists(Paths.get(part, "src/main/java").resolve(source))) {
						add(out, entry, Files.readAllBytes(cls));
					}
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
