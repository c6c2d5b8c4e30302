package com.privavik.eclipse.code.angular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.command.CommandUtils;
import com.privavik.eclipse.code.angular.project.internal.AngularCLIProjectTester;
import com.privavik.eclipse.code.angular.server.AngularCLILaunchingUtils;

/**
 * The property tester that the launch shortcut and the project server ask, the checks that the
 * Angular CLI project server launch runs before "ng serve", and the command lines it hands the
 * engine.
 */
public class AngularJobsTest {

	/** An implementation of the interface that answers the named methods and gives zero values else. */
	@SuppressWarnings("unchecked")
	public static <T> T stub(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(AngularJobsTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			Object answer = answers.get(m.getName());
			if (answer instanceof Function) {
				return ((Function<Object[], Object>) answer).apply(args);
			}
			if (answer != null || answers.containsKey(m.getName())) {
				return answer;
			}
			return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
		});
	}

	/** A project on disk in a new folder holding the named files (with "{}" as content). */
	public static IProject project(boolean exists, boolean open, String... files) throws Exception {
		File dir = Files.createTempDirectory("ngapp").toFile();
		for (String name : files) {
			File file = new File(dir, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "{}".getBytes());
		}
		Map<String, Object> answers = new HashMap<>();
		answers.put("getName", dir.getName());
		answers.put("exists", exists);
		answers.put("isAccessible", open);
		answers.put("getLocation", new Path(dir.getAbsolutePath()));
		answers.put("getFullPath", new Path("/" + dir.getName()));
		answers.put("getFile", (Function<Object[], Object>) args -> {
			File file = new File(dir, args[0].toString());
			Map<String, Object> answer = new HashMap<>();
			answer.put("exists", file.exists());
			answer.put("getLocation", new Path(file.getAbsolutePath()));
			return stub(IFile.class, answer);
		});
		answers.put("getFolder", (Function<Object[], Object>) args -> {
			Map<String, Object> folder = new HashMap<>();
			folder.put("exists", new File(dir, (String) args[0]).isDirectory());
			return stub(IFolder.class, folder);
		});
		IProject[] self = new IProject[1];
		answers.put("getProject", (Function<Object[], Object>) args -> self[0]);
		self[0] = stub(IProject.class, answers);
		return self[0];
	}

	@Test
	public void testerFindsTheAngularCLIConfigOfTheResourcesProject() throws Exception {
		AngularCLIProjectTester tester = new AngularCLIProjectTester();
		IProject cli = project(true, true, ".angular-cli.json", "src/app/app.module.ts");
		IProject plain = project(true, true, "package.json");
		assertTrue(tester.test(cli, "isAngularCLIProject", null, null));
		assertFalse(tester.test(plain, "isAngularCLIProject", null, null));
		// an expected value of false matches the projects that fail the check
		assertTrue(tester.test(plain, "isAngularCLIProject", null, Boolean.FALSE));
		assertFalse(tester.test(cli, "isAngularCLIProject", null, Boolean.FALSE));
		assertFalse(tester.test(cli, "unknownProperty", null, null));
		assertFalse(tester.test("not a resource", "isAngularCLIProject", null, null));
	}

	private static ILaunchConfiguration config(String serverType, String port, IResource... mapped) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getAttribute", (Function<Object[], Object>) args -> "server-type".equals(args[0]) && serverType != null ? serverType
				: "ng-port".equals(args[0]) && port != null ? port : args[1]);
		answers.put("getMappedResources", mapped);
		return stub(ILaunchConfiguration.class, answers);
	}

	private static void assertRefused(ILaunchConfiguration config, String message) {
		try {
			AngularCLILaunchingUtils.validate(config, "run");
			fail("accepted: " + message);
		} catch (CoreException e) {
			assertEquals(message, e.getStatus().getMessage());
		}
	}

	@Test
	public void launchIsRefusedUntilTheProjectCanServe() throws Exception {
		assertRefused(config("WAR", null), "Invalid server type specified.");
		assertRefused(config("NODEJS", null), "No project assigned to the launch configuration.");
		IProject missing = project(false, false, ".angular-cli.json");
		assertRefused(config(null, null, missing), "Project " + missing.getName() + " does not exist.");
		IProject closed = project(true, false, ".angular-cli.json");
		assertRefused(config(null, null, closed), "Project " + closed.getName() + " is closed.");
		IProject plain = project(true, true, "package.json");
		assertRefused(config(null, null, plain), "Project " + plain.getName() + " is not an Angular CLI project.");
		IProject noModules = project(true, true, ".angular-cli.json");
		assertRefused(config(null, null, noModules), "The node_modules directory does not exist. Before starting the server,"
				+ " use the Terminal+ view to run \"npm install\".");
		IProject ready = project(true, true, ".angular-cli.json", "node_modules/.bin/ng");
		assertRefused(config(null, " ", ready), "Please specify port.");
		assertRefused(config(null, "42x", ready), "Port number must be an integer. Error for \"42x\".");
		AngularCLILaunchingUtils.validate(config(null, "4200", ready), "run");
		// a server deployed to a Java EE server needs no node_modules nor port
		AngularCLILaunchingUtils.validate(config("JEE", "", noModules), "run");
	}

	@Test
	public void commandLinesGiveTheEngineCommandAndArgsAndTheTerminalOneLine() {
		Command install = CommandUtils.getAngularIDEBridgeInstallCommand();
		assertEquals("npm", install.getConstantPart().getCommand());
		assertEquals("install --save-dev angular-ide", String.join(" ", install.getConstantPart().getArgs()));
		// no editable part: the command is the constant part alone
		assertEquals("npm install --save-dev angular-ide", install.getCommand());
		assertEquals("npm install angular-ide", install.getTitle());
		// the label stands beside the editable part in the text the wizards show
		install.setEditablePart("--verbose");
		assertEquals("npm install --save-dev angular-ide --verbose", install.getCommand());
		assertEquals("npm install --save-dev angular-ide --verbose [npm install --save-dev angular-ide --verbose]", install.toString());
		// empty parts of a command line are left out of its text
		assertEquals("", new CommandLine("", new String[] { "" }).toString());
		assertEquals("ng g component shared/foo", new CommandLine("ng", new String[] { "g", "", "component", "shared/foo" }).toString());
		assertEquals("npm install", new Command(new CommandLine("npm", new String[] { "install" })).getTitle());
	}
}
