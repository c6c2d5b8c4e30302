package com.privavik.eclipse.codetogether.services;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ISearchInWorkspaceClient;
import com.privavik.eclipse.codetogether.apis.ISearchInWorkspaceServer;
import com.privavik.eclipse.codetogether.apis.Services;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;
import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.apis.structs.SearchMatch;
import com.privavik.eclipse.codetogether.binding.DelegateLanguageServer;
import com.privavik.eclipse.codetogether.utils.IgnoreController;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * IgnoreController finds the ignore files through Services.search, and Services.search_in_workspace
 * reports the matches of the files not ignored, in a real workspace; DelegateLanguageServer answers
 * a Java file's symbols through JDT, by the Java binding it loads from the same bundle. The workspace
 * runs in an Equinox framework whose bundles take their classes from the class path (boot delegation),
 * all defined once by an own class loader; bundles named as the one Services loads its search classes
 * from and as JDT's UI stand beside the runtime, resources and JDT core bundles.
 */
public class WorkspaceSearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void searchesRunThroughTheWorkspace() throws Exception {
		assertEquals("true false open.txt:2:6:the text", run(Search.class));
	}

	@Test
	public void javaFileSymbolsComeFromJDT() throws Exception {
		assertEquals("Cart:Class total:Field twice:Method", run(JavaSymbols.class));
	}

	private Object run(Class<? extends Scenario> scenario) throws Exception {
		Path dir = tmp.getRoot().toPath();
		Path services = dir.resolve("services/META-INF/services/" + FrameworkUtilHelper.class.getName());
		Files.createDirectories(services.getParent());
		Files.write(services, BundleOfClass.class.getName().getBytes());
		ClassLoader loader = new OwnLoader(getClass().getClassLoader(), services.toUri().toURL());
		return ((Callable<?>) loader.loadClass(scenario.getName()).getConstructor(Path.class).newInstance(dir)).call();
	}

	/** Runs in a framework with the bundles started. */
	public abstract static class Scenario implements Callable<String> {
		private final Path dir;

		public Scenario(Path dir) {
			this.dir = dir;
		}

		abstract String run() throws Exception;

		@Override
		public String call() throws Exception {
			Map<String, String> config = new HashMap<>();
			config.put("org.osgi.framework.storage", dir.resolve("storage").toString());
			config.put("org.osgi.framework.bootdelegation", "*");
			config.put("org.osgi.framework.bundle.parent", "framework");
			config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
			Framework framework = ServiceLoader.load(FrameworkFactory.class, getClass().getClassLoader()).iterator().next().newFramework(config);
			framework.start();
			BundleOfClass.framework = framework;
			try {
				for (String name : new String[] { "com.privavik.eclipse.codetogether.epl", "org.eclipse.jdt.ui" }) {
					Path jar = dir.resolve(name + ".jar");
					try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
						out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
						out.write(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name + "\n\n").getBytes());
					}
					framework.getBundleContext().installBundle(jar.toUri().toString());
				}
				for (Class<?> c : new Class<?>[] { org.osgi.service.component.ComponentContext.class,
						org.osgi.util.promise.Promise.class, org.osgi.util.function.Function.class, org.apache.felix.scr.info.ScrInfo.class,
						org.eclipse.core.runtime.IStatus.class, org.eclipse.core.runtime.jobs.Job.class,
						org.eclipse.core.runtime.IExtensionRegistry.class, org.eclipse.core.runtime.preferences.IEclipsePreferences.class,
						org.osgi.service.prefs.Preferences.class, org.osgi.service.event.Event.class,
						org.eclipse.core.runtime.content.IContentType.class, org.eclipse.equinox.app.IApplication.class,
						org.eclipse.core.runtime.Platform.class, org.eclipse.core.expressions.Expression.class, com.sun.jna.Native.class,
						com.sun.jna.platform.win32.Kernel32.class, org.eclipse.core.filesystem.EFS.class, ResourcesPlugin.class,
						org.eclipse.core.commands.Command.class, org.eclipse.jface.text.IDocument.class,
						org.eclipse.core.filebuffers.FileBuffers.class, org.eclipse.ltk.core.refactoring.Change.class,
						org.eclipse.search.core.text.TextSearchEngine.class, JavaCore.class,
						org.eclipse.jdt.internal.compiler.batch.Main.class }) {
					framework.getBundleContext().installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString());
				}
				framework.adapt(FrameworkWiring.class).resolveBundles(null);
				for (Bundle next : framework.getBundleContext().getBundles()) {
					if (next.getBundleId() != 0) {
						next.start(Bundle.START_TRANSIENT);
					}
				}
				return run();
			} finally {
				framework.stop();
				framework.waitForStop(10000);
			}
		}
	}

	public static class Search extends Scenario {
		public Search(Path dir) {
			super(dir);
		}

		@Override
		String run() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shared");
			project.create(null);
			project.open(null);
			project.getFolder("src").create(true, true, null);
			IFile secret = project.getFile("src/secret.txt");
			secret.create(new ByteArrayInputStream("token text".getBytes()), true, null);
			IFile open = project.getFile("open.txt");
			open.create(new ByteArrayInputStream("first\nthe text".getBytes()), true, null);
			project.getFile(".codetogether.ignore").create(new ByteArrayInputStream("src/secret.txt\n".getBytes()), true, null);

			IgnoreController.getInstance().findIgnoreFiles();
			String ignored = IgnoreController.getInstance().isIgnored(secret) + " " + IgnoreController.getInstance().isIgnored(open);

			// the text search as a session calls it: its matches and its end go to the session's client
			StringBuilder reported = new StringBuilder();
			CountDownLatch done = new CountDownLatch(1);
			ISearchInWorkspaceClient client = new ISearchInWorkspaceClient() {
				public void onResult(int searchId, SearchInWorkspaceResult[] results, String providerId) {
					for (SearchInWorkspaceResult result : results) {
						for (SearchMatch match : result.matches) {
							reported.append(' ').append(EclipseFileSystem.toResource(result.fileUri).getName()).append(':').append(match.line)
									.append(':').append(match.character).append(':').append(match.lineText);
						}
					}
				}

				public void onDone(int searchId, String status) {
					done.countDown();
				}
			};
			IBackendConnection connection = (IBackendConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IBackendConnection.class },
					(proxy, method, args) -> method.getName().equals("getService") ? CompletableFuture.completedFuture(client) : false);
			ISearchInWorkspaceServer search = (ISearchInWorkspaceServer) Services.search_in_workspace.getImplClass().getDeclaredConstructor().newInstance();
			search.init(connection);
			SearchInWorkspaceOptions options = new SearchInWorkspaceOptions();
			options.include = new String[] { "*.txt" };
			search.search("EXT", null, 1, options);
			done.await(30, TimeUnit.SECONDS);
			return ignored + reported;
		}
	}

	/** The symbols of a Java file, asked of DelegateLanguageServer by the file's session URI. */
	public static class JavaSymbols extends Scenario {
		public JavaSymbols(Path dir) {
			super(dir);
		}

		@Override
		String run() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shop");
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFile file = project.getFile("Cart.java");
			file.create(new ByteArrayInputStream("public class Cart {\n\tint total;\n\n\tint twice() {\n\t\treturn total * 2;\n\t}\n}\n".getBytes()), true, null);

			List<Either<SymbolInformation, DocumentSymbol>> symbols = new DelegateLanguageServer()
					.documentSymbol(new DocumentSymbolParams(new TextDocumentIdentifier(EclipseFileSystem.toURI(file)))).get(60, TimeUnit.SECONDS);
			StringBuilder answer = new StringBuilder();
			for (Either<SymbolInformation, DocumentSymbol> symbol : symbols) {
				answer.append(symbol.getRight().getName()).append(':').append(symbol.getRight().getKind());
				for (DocumentSymbol member : symbol.getRight().getChildren()) {
					answer.append(' ').append(member.getName()).append(':').append(member.getKind());
				}
			}
			return answer.toString();
		}
	}

	/** Tells the bundles which of them a class comes from: the one installed from its jar. */
	public static class BundleOfClass implements FrameworkUtilHelper {
		static Framework framework;

		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
			if (framework == null || source == null) {
				return Optional.empty();
			}
			for (Bundle next : framework.getBundleContext().getBundles()) {
				if (next.getLocation().equals(source.getLocation().toString())) {
					return Optional.of(next);
				}
			}
			return Optional.empty();
		}
	}

	/**
	 * Defines every class of the class path itself (the JDK's excepted), so the framework, its
	 * bundles and the code under test share one copy; adds the helper's service file.
	 */
	private static class OwnLoader extends ClassLoader {
		private final URL services;

		OwnLoader(ClassLoader parent, URL services) {
			super(parent);
			this.services = services;
		}

		@Override
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class<?> found = findLoadedClass(name);
			if (found != null) {
				return found;
			}
			try {
				return getPlatformClassLoader().loadClass(name);
			} catch (ClassNotFoundException e) {
				// from the class path
			}
			URL url = getParent().getResource(name.replace('.', '/') + ".class");
			if (url == null) {
				throw new ClassNotFoundException(name);
			}
			String spec = url.toString();
			String location = spec.startsWith("jar:") ? spec.substring(4, spec.indexOf("!/")) : spec.substring(0, spec.length() - name.length() - 6);
			try (InputStream in = url.openStream()) {
				byte[] bytes = in.readAllBytes();
				int dot = name.lastIndexOf('.');
				if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
					definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
				}
				return defineClass(name, bytes, 0, bytes.length,
						new ProtectionDomain(new CodeSource(new URL(location), (Certificate[]) null), null, this, null));
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}

		@Override
		public Enumeration<URL> getResources(String name) throws IOException {
			if (name.equals("META-INF/services/" + FrameworkUtilHelper.class.getName())) {
				return Collections.enumeration(Collections.singleton(services));
			}
			return super.getResources(name);
		}
	}
}
