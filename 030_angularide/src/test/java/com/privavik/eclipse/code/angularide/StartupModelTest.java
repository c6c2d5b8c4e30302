package com.privavik.eclipse.code.angularide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.angular.AngularCLIVersionProvider;

/**
 * The start pages' data model (AbstractStartupDataModelProvider): the workspace list the pages
 * add to and the checks of the project name, group and artifact ids; and the Angular CLI project
 * name rule.
 */
public class StartupModelTest {

	private static AbstractStartupDataModelProvider provider() {
		return new AbstractStartupDataModelProvider(null) {
			@Override
			public Set<String> getPropertyNames() {
				Set<String> names = super.getPropertyNames();
				names.add("workspace_list");
				names.add("IProjectCreationPropertiesNew.PROJECT_NAME");
				return names;
			}
		};
	}

	@Test
	public void pagesAddWorkspacesOnceAndNeedAProjectName() throws Exception {
		AbstractStartupDataModelProvider provider = provider();
		IDataModel model = DataModelFactory.createDataModel(provider);
		File workspace = Files.createTempDirectory("ws").toFile();
		// the page adds a workspace: it becomes the choice, with forward slashes, and only once
		provider.updateModel("workspace_list", workspace.getPath() + "\\ ", true);
		provider.updateModel("workspace_list", workspace.getPath() + "\\", true);
		assertEquals(workspace.getPath() + "/", model.getStringProperty("workspace_list"));
		assertEquals(workspace.getPath() + "/", model.getPropertyDescriptor("workspace_list").getPropertyValue());

		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", " ");
		assertEquals("Project name should be specified", model.validateProperty("IProjectCreationPropertiesNew.PROJECT_NAME").getMessage());
	}

	@Test
	public void aProjectNameIsValidBeforeAWorkspaceIsChosen() {
		IDataModel model = DataModelFactory.createDataModel(provider());
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "demo");
		assertTrue(model.validateProperty("IProjectCreationPropertiesNew.PROJECT_NAME").isOK());
	}

	@Test
	public void groupAndArtifactIdsMustBeGivenAndShouldBePlain() {
		AbstractStartupDataModelProvider provider = provider();
		assertEquals(IStatus.ERROR, provider.validateGroupId("").getSeverity());
		assertEquals(IStatus.WARNING, provider.validateGroupId("my group").getSeverity());
		assertTrue(provider.validateGroupId("com.example-app_1").isOK());
		assertEquals(IStatus.ERROR, provider.validateArtifactId(null).getSeverity());
		assertEquals(IStatus.WARNING, provider.validateArtifactId("app/x").getSeverity());
		assertTrue(provider.validateArtifactId("app").isOK());
	}

	@Test
	public void angularCLIProjectNamesAvoidReservedWordsAndOddCharacters() {
		assertEquals("Name cannot be empty.", AngularCLIVersionProvider.validateCLIProjectName("").getMessage());
		IStatus reserved = AngularCLIVersionProvider.validateCLIProjectName("Vendor");
		assertEquals(IStatus.ERROR, reserved.getSeverity());
		assertEquals("Project name 'vendor' is not supported by Angular CLI", reserved.getMessage());
		assertEquals(IStatus.WARNING, AngularCLIVersionProvider.validateCLIProjectName("my-2app").getSeverity());
		assertEquals(IStatus.WARNING, AngularCLIVersionProvider.validateCLIProjectName("9app").getSeverity());
		assertTrue(AngularCLIVersionProvider.validateCLIProjectName("my-app.v2").isOK());
	}
}
