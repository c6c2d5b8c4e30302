package com.privavik.eclipse.code.npm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.localwebserver.Stubs;
import com.privavik.eclipse.code.npm.server.NpmProjectServeCommand.ServeType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;

/**
 * How the npm serve server finds a project's serve script, the address it opens, and its process
 * when the engine cannot run the serve command.
 */
public class NpmServeRulesTest {

	/** A project whose package.json holds the given text (none when null). */
	private static IProject project(String packageJson, boolean composerJson) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("exists", (Function<Object[], Object>) args -> {
			String name = ((IPath) args[0]).toString();
			return "package.json".equals(name) ? packageJson != null : "composer.json".equals(name) && composerJson;
		});
		answers.put("getFile", (Function<Object[], Object>) args -> {
			Map<String, Object> file = new HashMap<>();
			file.put("getContents", (Function<Object[], Object>) a -> new ByteArrayInputStream(packageJson.getBytes(StandardCharsets.UTF_8)));
			return Stubs.of(IFile.class, file);
		});
		return Stubs.of(IProject.class, answers);
	}

	@Test
	public void serveScriptIsTheFirstThatRunsAKnownDevServer() {
		NpmProjectServeCommand command = NpmServeProjectUtils.getServeCommand(project("{\"scripts\": {"
				+ "\"build\": \"vue-cli-service build\", \"dev\": \"webpack-dev-server --hot\", \"serve\": \"vue-cli-service serve\"}}", false));
		assertEquals(ServeType.WEBPACK_DEV_SERVER, command.getServeType());
		assertEquals("dev", command.getCommandKey());

		command = NpmServeProjectUtils.getServeCommand(project("{\"scripts\": {\"start\": \"React-Scripts start\"}}", false));
		assertEquals(ServeType.REACT_START_SCRIPT, command.getServeType());
		assertEquals("start", command.getCommandKey());
		assertEquals("React-Scripts start", command.getCommandValue());
	}

	@Test
	public void projectsWithoutAServeScriptHaveNone() {
		String vue = "{\"scripts\": {\"serve\": \"vue-cli-service serve\"}}";
		assertNull(NpmServeProjectUtils.getServeCommand(project(null, false)));
		// a project with PHP code is left alone
		assertNull(NpmServeProjectUtils.getServeCommand(project(vue, true)));
		assertNull(NpmServeProjectUtils.getServeCommand(project("{\"name\": \"app\"}", false)));
		assertNull(NpmServeProjectUtils.getServeCommand(project("{\"scripts\": {\"test\": \"jest\", \"lint\": \"\"}}", false)));
		assertNull(NpmServeProjectUtils.getServeCommand(project("{\"scripts\": {", false)));
	}

	@Test
	public void aPackageJsonThatIsNoObjectHasNoServeScript() {
		assertNull(NpmServeProjectUtils.getServeCommand(project("", false)));
		assertNull(NpmServeProjectUtils.getServeCommand(project("{\"scripts\": []}", false)));
	}

	@Test
	public void serverAddressOfAnyInterfaceOpensOnThisMachine() {
		NpmServeProjectServerDelegate delegate = new NpmServeProjectServerDelegate();
		delegate.hostDetected("0.0.0.0");
		delegate.portDetected("8081");
		assertEquals("http://127.0.0.1:8081/", delegate.getServerURL());
		assertEquals("http://127.0.0.1:8081/", delegate.getUrlFor(null));
		delegate.hostDetected("localhost");
		assertEquals("http://localhost:8081/", delegate.getServerURL());
		assertEquals("8081", delegate.getPort());
		// the server's short name drops the launch type's suffix
		assertEquals("app", delegate.shortenName("app on NPM Serve"));
	}

	@Test
	public void serveProcessEndsWhenTheEngineCannotRunTheCommand() throws Exception {
		ViperTaskDefinition task = new ViperTaskDefinition("1");
		NpmServeTaskProcess process = new NpmServeTaskProcess(task, null, null, "npm run serve");
		// with no engine session the task never starts: the launch sees a process that failed to start
		assertTrue(process.isTerminated());
		assertFalse(process.canTerminate());
		assertEquals("npm run serve", process.getLabel());
		assertTrue(task.getTerminalDataLastReceivedAt() <= System.currentTimeMillis());
	}
}
