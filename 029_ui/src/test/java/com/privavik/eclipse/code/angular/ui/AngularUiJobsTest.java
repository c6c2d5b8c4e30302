package com.privavik.eclipse.code.angular.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

import com.privavik.eclipse.code.angular.AngularJobsTest;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.ui.command.cli.NewProjectCommandsHolder;
import com.privavik.eclipse.code.angular.ui.wizard.NewElementDataModelProvider;

/**
 * The element wizards' data model (NewElementDataModelProvider): the app folders an element may go
 * in, the element name rule and the class name it generates; the commands the new project wizard runs.
 */
public class AngularUiJobsTest {

	private static List<String> appPaths(IProject project, String type) {
		List<String> paths = new ArrayList<>();
		for (IPath path : NewElementDataModelProvider.validAppPaths(project, type)) {
			paths.add(path.toString());
		}
		return paths;
	}

	@Test
	public void elementsGoInTheAppFoldersTheCLIConfigNames() throws Exception {
		IProject old = AngularJobsTest.project(true, true);
		Files.write(new File(old.getLocation().toFile(), ".angular-cli.json").toPath(),
				"{\"apps\": [{\"root\": \"src\", \"main\": \"main.ts\"}, {\"root\": \"admin\", \"main\": \"boot/main.ts\"}]}".getBytes());
		String p = old.getFullPath().toString();
		assertEquals(Arrays.asList(p + "/src/app", p + "/admin/boot/app"), appPaths(old, "Component"));

		IProject cli7 = AngularJobsTest.project(true, true);
		Files.write(new File(cli7.getLocation().toFile(), "angular.json").toPath(),
				("{\"projects\": {\"web\": {\"root\": \"\", \"sourceRoot\": \"src\"},"
						+ " \"lib\": {\"root\": \"projects/lib\", \"sourceRoot\": \"projects/lib/src\"}}}").getBytes());
		p = cli7.getFullPath().toString();
		assertEquals(Arrays.asList(p + "/src/app", p + "/projects/lib/src/app"), appPaths(cli7, "Service"));
		// applications and libraries always go in the projects folder
		assertEquals(Arrays.asList(p + "/projects"), appPaths(cli7, "Application"));
		assertEquals(Arrays.asList(p + "/projects"), appPaths(cli7, "Library"));
		// no CLI config: no folder to put an element in
		assertTrue(appPaths(AngularJobsTest.project(true, true, "package.json"), "Pipe").isEmpty());
	}

	private static IDataModel element(String type, String name) {
		IDataModel model = DataModelFactory.createDataModel(new NewElementDataModelProvider());
		model.setProperty("IModernwebDataModelProperties.ELEMENT_TYPE", type);
		model.setProperty("IModernwebDataModelProperties.ELEMENT_NAME", name);
		return model;
	}

	@Test
	public void elementNamesFollowTheCLIRuleAndGiveTheClassName() {
		for (String good : new String[] { "user", "user-list", "user_list2" }) {
			assertTrue(good, element("Component", good).validateProperty("IModernwebDataModelProperties.ELEMENT_NAME").isOK());
		}
		for (String bad : new String[] { "User", "1user", "-user", "user list" }) {
			IStatus status = element("Component", bad).validateProperty("IModernwebDataModelProperties.ELEMENT_NAME");
			assertEquals(bad, "Invalid name", status.getMessage());
		}
		assertEquals("A element name is required.",
				element("Pipe", "").validateProperty("IModernwebDataModelProperties.ELEMENT_NAME").getMessage());
		assertEquals("A element type is required.",
				element("", "x").validateProperty("IModernwebDataModelProperties.ELEMENT_TYPE").getMessage());
		assertEquals("UserListItemComponent", element("Component", "user_list-item").getStringProperty("IModernwebDataModelProperties.GENERATED_CLASS"));
		assertEquals("SortPipe", element("Pipe", "sort").getStringProperty("IModernwebDataModelProperties.GENERATED_CLASS"));
	}

	@Test
	public void webWorkerGivesAWorkerFileAndAnUnsetDefaultPrefixReadsEmpty() {
		IDataModel worker = element("Web Worker", "calc");
		worker.setProperty("IModernwebDataModelProperties.SOURCE_FOLDER", "/p/src/app");
		worker.setProperty("IModernwebDataModelProperties.ADVANCED_FLAT", true);
		assertEquals(Arrays.asList("src/app/calc.worker.ts"), worker.getProperty("AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS"));
		assertEquals("", element("Application", "web").getStringProperty("IModernwebDataModelProperties.DEFAULT_PREFIX"));
	}

	/** The data model of the new project wizard, as far as its command list reads it. */
	private static IDataModel newProject(String cliVersion, String name, boolean template) {
		IDataModel model = DataModelFactory.createDataModel(new AbstractDataModelProvider() {
			@Override
			public Set<String> getPropertyNames() {
				Set<String> names = super.getPropertyNames();
				names.addAll(Arrays.asList("IAngular2ProjectDataModelProperties.CLI_VERSION", "IAngular2ProjectDataModelProperties.USE_TEMPLATE",
						"IProjectCreationPropertiesNew.PROJECT_NAME", "IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION",
						"IAngular2ProjectDataModelProperties.CONTENT_EMPTY", "IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE",
						"IProjectCreationPropertiesNew.PROJECT_LOCATION", "IProjectCreationPropertiesNew.DEFAULT_LOCATION"));
				return names;
			}
		});
		model.setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", cliVersion);
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", name);
		model.setProperty("IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION", true);
		model.setProperty("IProjectCreationPropertiesNew.DEFAULT_LOCATION", "/ws/" + name);
		model.setProperty("IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE", "scss");
		model.setProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE", template);
		return model;
	}

	@Test
	public void newProjectRunsTheCLIInstallNgNewAndTheBridgeInstall() {
		List<Command> commands = new NewProjectCommandsHolder(newProject("8.3.0", "my app", false)).generateCommands();
		assertEquals(3, commands.size());
		assertEquals("npm install @angular/cli@8.3.0", commands.get(0).getConstantPart().toString());
		// ng new runs the project's own CLI from the workspace folder; a name with a space is quoted
		Command ngNew = commands.get(1);
		assertEquals("\"my app\"/node_modules/.bin/ng", ngNew.getConstantPart().getCommand());
		assertEquals(Arrays.asList("new", "\"my app\"", "--skip-git", "--interactive=false", "--style=scss"),
				Arrays.asList(ngNew.getConstantPart().getArgs()));
		assertEquals("ng new \"my app\" --skip-git --interactive=false --style=scss", ngNew.getConstantPartUserLabel());
		assertEquals(new File("/ws").getAbsolutePath(), ngNew.getWorkingDirectory());
		assertEquals("npm install --save-dev angular-ide", commands.get(2).getCommand());

		// the deprecated CLI package has no scope; before CLI 7 ng new asks no questions to turn off
		commands = new NewProjectCommandsHolder(newProject("1.0.0 <deprecated>", "web", false)).generateCommands();
		assertEquals("npm install angular-cli@1.0.0", commands.get(0).getConstantPart().toString());
		assertEquals(Arrays.asList("new", "web", "--skip-git", "--style=scss"), Arrays.asList(commands.get(1).getConstantPart().getArgs()));

		// from the template only the project's packages and the bridge are installed
		commands = new NewProjectCommandsHolder(newProject("8.3.0", "web", true)).generateCommands();
		assertEquals(Arrays.asList("npm install", "npm install --save-dev angular-ide"),
				Arrays.asList(commands.get(0).getConstantPart().toString(), commands.get(1).getCommand()));
	}
}
