package com.privavik.eclipse.theming.icon.designer.detect;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The Icons Designer view lists the images the workbench has loaded. Theming core's woven
 * URLImageDescriptor.createImage hands each created image with its URL to
 * ImageInterceptor.markLoadedDelegate; an image of a bundle is recorded among
 * ImageReplacementService's detected images on its first load and counted on each load. Runs the
 * theming core plug-in in an Equinox framework, as the host does, with a bundle named as the
 * designer's plug-in installed (its presence turns the tracking on) and the user's storage folder
 * in a temporary home.
 */
public class DetectedImagesTest {

	private static final Path CLASSES = path(ThemingCorePlugin.class);

	private static Path dir;
	private static String home;
	private static Framework framework;
	private static Bundle core;

	@BeforeClass
	public static void startFramework() throws Exception {
		dir = Files.createTempDirectory("designer-osgi");
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
		// libraries without a bundle manifest come from the test's class path; the optional imports of
		// the CSS engine's XPath library are left unused
		config.put("org.osgi.framework.system.packages.extra", String.join(",", "org.json.simple",
				"org.json.simple.parser", "org.w3c.css.sac;version=\"1.3.0\"", "org.w3c.css.sac.helpers;version=\"1.3.0\"",
				"javax.servlet", "javax.servlet.http", "javax.servlet.jsp", "org.apache.commons.beanutils", "org.jdom",
				"org.jdom.input"));
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String jar = new File(entry).getName();
			if (entry.endsWith(".jar") && !entry.contains("org.eclipse.osgi-") && isBundle(entry)) {
				framework.getBundleContext().installBundle("reference:" + new File(entry).toURI());
			} else if (jar.startsWith("batik-")) {
				framework.getBundleContext().installBundle(batik(Paths.get(entry)).toUri().toString());
			}
		}
		for (String part : new String[] { "134_patches", "135_patches", "045_patches", "169_webicons" }) {
			framework.getBundleContext().installBundle(part(part).toUri().toString());
		}
		core = framework.getBundleContext().installBundle(part("005_com").toUri().toString());
		framework.getBundleContext().installBundle(designer().toUri().toString());
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle b : framework.getBundleContext().getBundles()) {
			if ("org.eclipse.core.runtime".equals(b.getSymbolicName())) {
				b.start();
			}
		}
		core.start();
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
		System.setProperty("user.home", home);
	}

	private static Object markLoaded(String url) throws Exception {
		Class<?> interceptor = core.loadClass("com.privavik.eclipse.theming.core.internal.images.ImageInterceptor");
		Method method = interceptor.getMethod("markLoadedDelegate", String.class,
				core.loadClass("org.eclipse.swt.graphics.Image"));
		return method.invoke(null, url, null);
	}

	private static List<String> detected() throws Exception {
		Class<?> serviceClass = core.loadClass("com.privavik.eclipse.theming.core.services.ImageReplacementService");
		Object service = serviceClass.getMethod("getInstance").invoke(null);
		List<String> rows = new ArrayList<>();
		for (Object candidate : (Collection<?>) serviceClass.getMethod("getDetectedImages").invoke(service)) {
			Class<?> c = candidate.getClass();
			rows.add(c.getMethod("getBundle").invoke(candidate) + " " + c.getMethod("getPath").invoke(candidate) + " "
					+ c.getMethod("getAccessCount").invoke(candidate));
		}
		return rows;
	}

	@Test
	public void anImageOfABundleIsListedOnItsFirstLoadAndCountedOnEachLoad() throws Exception {
		markLoaded("platform:/plugin/org.eclipse.ui/icons/full/etool16/cut_edit.png");
		assertEquals(List.of("org.eclipse.ui /icons/full/etool16/cut_edit.png 1"), detected());

		markLoaded("platform:/plugin/org.eclipse.ui/icons/full/etool16/cut_edit.png");
		// an image from outside the bundles is no candidate
		markLoaded("file:/tmp/icons/cut_edit.png");
		assertEquals(List.of("org.eclipse.ui /icons/full/etool16/cut_edit.png 2"), detected());
	}

	/** A bundle named as the Icons Designer's plug-in, without content. */
	private static Path designer() throws IOException {
		Path jar = dir.resolve("designer.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			add(out, "META-INF/MANIFEST.MF", String.join("\n", "Manifest-Version: 1.0", "Bundle-ManifestVersion: 2",
					"Bundle-SymbolicName: com.privavik.eclipse.theming.icon.designer", "Bundle-Version: 1.0.0", "", "")
					.getBytes());
		}
		return jar;
	}

	/**
	 * A Batik jar as a bundle under the name that the CSS engine requires (batik-css-1.17.jar:
	 * org.apache.batik.css 1.17.0), exporting its packages.
	 */
	private static Path batik(Path source) throws IOException {
		Matcher m = Pattern.compile("batik-(.*)-(\\d+)\\.(\\d+)(?:\\.(\\d+))?\\.jar").matcher(source.getFileName().toString());
		if (!m.matches()) {
			throw new IllegalStateException(source.toString());
		}
		String version = m.group(2) + "." + m.group(3) + "." + (m.group(4) == null ? "0" : m.group(4));
		Path jar = dir.resolve(source.getFileName());
		try (JarFile in = new JarFile(source.toFile());
				JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			Set<String> packages = new TreeSet<>();
			for (JarEntry e : Collections.list(in.entries())) {
				if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
					continue;
				}
				if (e.getName().endsWith(".class")) {
					packages.add(e.getName().substring(0, e.getName().lastIndexOf('/')).replace('/', '.')
							+ ";version=\"" + version + "\"");
				}
				add(out, e.getName(), in.getInputStream(e).readAllBytes());
			}
			add(out, "META-INF/MANIFEST.MF", String.join("\n", "Manifest-Version: 1.0", "Bundle-ManifestVersion: 2",
					"Bundle-SymbolicName: org.apache.batik." + m.group(1), "Bundle-Version: " + version,
					packages.isEmpty() ? "" : "Export-Package: " + String.join(",", packages), "DynamicImport-Package: *", "", "")
					.replace("\n\n", "\n").getBytes());
		}
		return jar;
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
