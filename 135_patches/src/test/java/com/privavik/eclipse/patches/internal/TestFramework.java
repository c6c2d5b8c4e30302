package com.privavik.eclipse.patches.internal;

import com.privavik.eclipse.patches.PatchesPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Test helper: an Equinox framework with the Eclipse runtime bundles the weaving plug-ins use, the
 * parts' bundles as the build jars them, and test-made contributor bundles.
 */
public class TestFramework {

	private static final Path CLASSES = path(PatchesPlugin.class);

	private final Path dir;
	private final Framework framework;
	private Bundle registry;

	public TestFramework() throws Exception {
		dir = Files.createTempDirectory("patches-osgi");
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		for (Class<?> c : new Class<?>[] { org.eclipse.core.runtime.IStatus.class, org.eclipse.core.runtime.jobs.Job.class,
				org.objectweb.asm.ClassReader.class, org.objectweb.asm.tree.ClassNode.class,
				org.apache.commons.io.IOUtils.class, org.eclipse.core.runtime.IExtensionRegistry.class }) {
			registry = install(path(c));
		}
	}

	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	public Bundle install(Path jar) throws Exception {
		return framework.getBundleContext().installBundle(jar.toUri().toString());
	}

	/** Resolves what is installed, then starts the given plug-in and after it the extension registry. */
	public void startBeforeRegistry(Bundle plugin) throws Exception {
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		plugin.start();
		registry.start();
	}

	/** Registers a service under the workspace's interface name, as org.eclipse.core.resources does. */
	public void registerWorkspace() {
		framework.getBundleContext().registerService("org.eclipse.core.resources.IWorkspace", new ServiceFactory<Object>() {
			public Object getService(Bundle bundle, ServiceRegistration<Object> registration) {
				return null;
			}

			public void ungetService(Bundle bundle, ServiceRegistration<Object> registration, Object service) {
			}
		}, null);
	}

	public static Path path(Class<?> c) {
		try {
			return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The part's bundle as the build jars it: manifest, plugin.xml and the classes of its sources. */
	public Path part(String name) throws IOException {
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

	/**
	 * A contributor bundle "patches.test" importing the given package, with the given plugin.xml
	 * extensions, test classes and sample.Messages (GREETING = "hello").
	 */
	public Path contributor(String importPackage, String extensions, Class<?>... classes) throws IOException {
		Path jar = dir.resolve("contributor.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			add(out, "META-INF/MANIFEST.MF", String.join("\n", "Manifest-Version: 1.0", "Bundle-ManifestVersion: 2",
					"Bundle-SymbolicName: patches.test;singleton:=true", "Bundle-Version: 1.0.0",
					"Import-Package: " + importPackage, "", "").getBytes());
			add(out, "plugin.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin>" + extensions + "</plugin>").getBytes());
			for (Class<?> c : classes) {
				String entry = c.getName().replace('.', '/') + ".class";
				add(out, entry, Files.readAllBytes(path(c).resolve(entry)));
			}
			add(out, "sample/Messages.class", messagesClass());
		}
		return jar;
	}

	/** public class sample.Messages { public static String GREETING = "hello"; } */
	public static byte[] messagesClass() {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC, "sample/Messages", null, "java/lang/Object", null);
		cw.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "GREETING", "Ljava/lang/String;", null, null).visitEnd();
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
		mv.visitCode();
		mv.visitLdcInsn("hello");
		mv.visitFieldInsn(Opcodes.PUTSTATIC, "sample/Messages", "GREETING", "Ljava/lang/String;");
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();
		cw.visitEnd();
		return cw.toByteArray();
	}

	private static void add(JarOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}
}
