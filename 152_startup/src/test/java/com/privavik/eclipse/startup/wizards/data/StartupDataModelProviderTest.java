package com.privavik.eclipse.startup.wizards.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupDataModelProviderTest {

	private static final String NAME = "IProjectCreationPropertiesNew.PROJECT_NAME";

	@Rule
	public TemporaryFolder workspace = new TemporaryFolder();

	private RestWebServiceAppModelProvider provider;
	private IDataModel model;

	@Before
	public void setUp() {
		// the recent-workspace list needs a running platform; the test chooses its workspace itself
		provider = new RestWebServiceAppModelProvider(null) {
			@Override
			public void fillWorkspaceList() {
			}
		};
		model = DataModelFactory.createDataModel(provider);
		model.setProperty("workspace_list", workspace.getRoot().getPath());
	}

	@Test
	public void badNamesAndIdsAreErrorsNotWarnings() {
		model.setProperty(NAME, "rest-1api");
		assertEquals(IStatus.ERROR, model.validateProperty(NAME).getSeverity());
		model.setProperty(NAME, "");
		assertEquals(IStatus.ERROR, model.validateProperty(NAME).getSeverity());
		model.setProperty("workspace_list", "");
		model.setProperty(NAME, "rest-api");
		assertTrue(model.validateProperty(NAME).isOK());

		model.setProperty("group_id", "com example");
		IStatus status = model.validateProperty("group_id");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Please enter a valid Group Id pattern", status.getMessage());
		model.setProperty("group_id", "com.example");
		assertTrue(model.validateProperty("group_id").isOK());

		model.setProperty("artifact_id", "");
		assertEquals("ArtifactId cannot be empty.", model.validateProperty("artifact_id").getMessage());
	}

	@Test
	public void workspaceMustBeChosen() {
		model.setProperty("workspace_list", " ");
		assertEquals("Please select a valid workspace", model.validateProperty("workspace_list").getMessage());
	}

	@Test
	public void addedWorkspaceIsNormalisedKeptOnceAndSelected() {
		String path = new File(workspace.getRoot(), "ws").getPath();
		provider.updateModel("workspace_list", " " + path.replace('/', '\\') + " ", true);
		provider.updateModel("workspace_list", path, true);
		assertEquals(1, provider.workspaceList.size());
		assertEquals(path, model.getProperty("workspace_list"));
		assertEquals(path, provider.getPropertyDescriptor("workspace_list").getPropertyValue());
	}

	@Test
	public void dependencyListIsReadFromItsJson() {
		DependenciesObtainJob job = new DependenciesObtainJob(null);
		java.util.List<com.privavik.eclipse.core.startup.SpringDependency> deps = job.loadDependencies(com.eclipsesource.json.Json.parse(
				"{\"dependencies\":[{\"id\":\"web\",\"name\":\"Web\",\"description\":\"MVC\"},{\"id\":\"h2\",\"name\":\"H2\"}]}"));
		assertEquals(2, deps.size());
		assertEquals("web", deps.get(0).getId());
		assertEquals("Web", deps.get(0).getName());
		assertEquals(null, deps.get(1).getDescription());
		assertFalse(deps.isEmpty());
	}
}
