package com.privavik.eclipse.modernweb.angular2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularCLIProjectTester;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularExternalProject;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLILaunchingUtils;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLIProjectServerLaunchConfigDelegate;

/**
 * The property tester that the menus ask whether a resource is in an Angular CLI project, and the
 * checks that the Angular CLI project server launch runs before it starts "ng serve", and the check
 * that a folder to import is an Angular project.
 */
public class AngularCoreJobsTest {

	/** A project that holds the named files and has the given state. */
	private static IProject project(boolean exists, boolean open, String... files) {
		List<String> held = Arrays.asList(files);
		Map<String, Object> answers = new HashMap<>();
		answers.put("getName", "ngapp");
		answers.put("exists", exists);
		answers.put("isAccessible", open);
		answers.put("getFile", (Function<Object[], Object>) args -> {
			Map<String, Object> file = new HashMap<>();
			file.put("exists", held.contains(args[0]));
			return Stubs.of(IFile.class, file);
		});
		IProject[] self = new IProject[1];
		answers.put("getProject", (Function<Object[], Object>) args -> self[0]);
		self[0] = Stubs.of(IProject.class, answers);
		return self[0];
	}

	private static IResource resourceIn(IProject project) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getProject", project);
		return Stubs.of(IResource.class, answers);
	}

	@Test
	public void testerFindsEachAngularCLIConfigFile() {
		AngularCLIProjectTester tester = new AngularCLIProjectTester();
		for (String config : new String[] { ".angular-cli.json", "angular-cli.json", "angular.json" }) {
			assertTrue(config, tester.test(resourceIn(project(true, true, config)), "isAngularCLIProject", null, null));
		}
		IResource plain = resourceIn(project(true, true, "package.json"));
		assertFalse(tester.test(plain, "isAngularCLIProject", null, null));
		// an expected value of false matches projects that fail the check
		assertTrue(tester.test(plain, "isAngularCLIProject", null, Boolean.FALSE));
		assertFalse(tester.test(plain, "unknownProperty", null, null));
		assertFalse(tester.test("not a resource", "isAngularCLIProject", null, null));
	}

	private static ILaunchConfiguration config(String serverType, IResource... mapped) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getAttribute", (Function<Object[], Object>) args -> "server-type".equals(args[0]) ? serverType : args[1]);
		answers.put("getMappedResources", mapped);
		return Stubs.of(ILaunchConfiguration.class, answers);
	}

	private static void assertRefused(ILaunchConfiguration config, String message) {
		try {
			AngularCLILaunchingUtils.validate(config, "run");
			fail("accepted: " + message);
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void launchValidationRefusesWhatCannotServe() {
		IProject cli = project(true, true, ".angular-cli.json");
		assertRefused(config("TOMCAT", cli), "Invalid server type");
		assertRefused(config("NODEJS"), "No project assigned");
		assertRefused(config("NODEJS", project(false, false, ".angular-cli.json")), "ngapp does not exist");
		assertRefused(config("NODEJS", project(true, false, ".angular-cli.json")), "ngapp is closed");
		assertRefused(config("NODEJS", project(true, true, "package.json")), "ngapp is not an Angular CLI project");
		assertRefused(config("NODEJS", cli), "not located on the local file system");
	}

	@Test
	public void launchStaysBehindTheLicenceCheck() {
		boolean allowed;
		try {
			allowed = new AngularCLIProjectServerLaunchConfigDelegate().preLaunchCheck(
					config("NODEJS", project(true, true, ".angular-cli.json")), "run", new NullProgressMonitor());
		} catch (Throwable refused) {
			allowed = false;
		}
		assertEquals("no licence, no launch", false, allowed);
	}

	@Test
	public void folderWithoutAngularCoreStaysInvalidWhenCheckedAgain() throws Exception {
		File dir = Files.createTempDirectory("ngext").toFile();
		Files.write(new File(dir, "package.json").toPath(),
				"{ \"name\": \"site\", \"dependencies\": { \"react\": \"16\" } }".getBytes(StandardCharsets.UTF_8));
		AngularExternalProject external = new AngularExternalProject(dir);
		assertEquals(IStatus.ERROR, external.validateAngularExternalProject().getSeverity());
		// the unchanged file is checked again, not taken from the first load
		assertEquals(IStatus.ERROR, external.validateAngularExternalProject().getSeverity());
	}
}
