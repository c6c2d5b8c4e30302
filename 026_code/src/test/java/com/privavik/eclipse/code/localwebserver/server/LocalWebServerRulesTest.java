package com.privavik.eclipse.code.localwebserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.code.localwebserver.Stubs;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.After;
import org.junit.Test;

/**
 * The checks that the local web server launch runs before it serves a project, and the answers of
 * the web server for paths it cannot serve.
 */
public class LocalWebServerRulesTest {

	private ProjectContentWebServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** A project "web" with the given state, holding the folder "src/app" and nothing else. */
	private static IProject project(boolean exists, boolean open, String location) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getName", "web");
		answers.put("exists", exists);
		answers.put("isOpen", open);
		answers.put("isAccessible", open);
		answers.put("getLocation", location == null ? null : new Path(location));
		answers.put("getFile", (Function<Object[], Object>) args -> Stubs.of(IFile.class, new HashMap<>()));
		answers.put("getFolder", (Function<Object[], Object>) args -> {
			Map<String, Object> folder = new HashMap<>();
			boolean app = "src/app".equals(((IPath) args[0]).toString());
			folder.put("exists", app);
			folder.put("isAccessible", app);
			folder.put("getFile", (Function<Object[], Object>) a -> Stubs.of(IFile.class, new HashMap<>()));
			return Stubs.of(IFolder.class, folder);
		});
		IProject[] self = new IProject[1];
		answers.put("getProject", (Function<Object[], Object>) args -> self[0]);
		self[0] = Stubs.of(IProject.class, answers);
		return self[0];
	}

	private static ILaunchConfiguration config(String port, IResource... mapped) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getMappedResources", mapped);
		answers.put("getAttribute", (Function<Object[], Object>) args -> "ng-port".equals(args[0]) && port != null ? port : args[1]);
		return Stubs.of(ILaunchConfiguration.class, answers);
	}

	private static void assertRefused(ILaunchConfiguration config, String message) {
		try {
			LocalWebServerLaunchingUtils.validate(config, "run");
			fail("accepted: " + message);
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void launchValidationRefusesWhatCannotBeServed() throws CoreException {
		assertRefused(config("8080"), "No project assigned");
		assertRefused(config("8080", project(false, false, "/tmp/web")), "Project web does not exist.");
		assertRefused(config("8080", project(true, false, "/tmp/web")), "Project web is closed.");
		assertRefused(config("8080", project(true, true, null)), "Project web is not located on the local file system.");
		assertRefused(config("  ", project(true, true, "/tmp/web")), "Please specify port.");
		assertRefused(config("80a", project(true, true, "/tmp/web")), "Port number must be an integer. Error for \"80a\".");
		// the port is trimmed, and a missing one takes the default
		LocalWebServerLaunchingUtils.validate(config(" 8080 ", project(true, true, "/tmp/web")), "run");
		LocalWebServerLaunchingUtils.validate(config(null, project(true, true, "/tmp/web")), "run");
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	@Test
	public void webServerRedirectsFoldersAndAnswersNotFoundForTheRest() throws Exception {
		server = new ProjectContentWebServer(project(true, true, "/tmp/web"), freePort(), false, "src");
		server.start();
		// a folder of the content base gets a trailing slash, so that its default page's links resolve
		HttpURLConnection folder = get("/app");
		assertEquals(302, folder.getResponseCode());
		assertTrue(folder.getHeaderField("Location"), folder.getHeaderField("Location").endsWith("/app/"));
		// a folder without a default page, and a missing file
		assertEquals(404, get("/app/").getResponseCode());
		assertEquals(404, get("/missing.js").getResponseCode());
	}

	@Test
	public void serverNameDropsTheLaunchTypeSuffix() {
		LocalWebServerDelegate delegate = new LocalWebServerDelegate();
		assertEquals("app (2)", delegate.shortenName("app on Local Web Server (2)"));
		assertEquals("app", delegate.shortenName("app"));
	}

	@Test
	public void webServerServesNothingOfAClosedProject() throws Exception {
		server = new ProjectContentWebServer(project(true, false, "/tmp/web"), freePort(), false, "src");
		server.start();
		assertEquals(404, get("/app").getResponseCode());
	}
}
