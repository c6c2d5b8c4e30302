package com.privavik.eclipse.startup.wizards.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Before;
import org.junit.Test;

/** The Start tab's Angular page: the project name follows the Angular CLI rules, a mismatch blocks Finish. */
public class NewAngularAppDataModelProviderTest {

	private static final String NAME = "IProjectCreationPropertiesNew.PROJECT_NAME";

	private IDataModel model;

	@Before
	public void setUp() {
		// the version lists need a running platform (they ask the system's node and npm); the name rules don't
		NewAngularAppDataModelProvider provider = new NewAngularAppDataModelProvider(null) {
			@Override
			public void init() {
			}
		};
		model = DataModelFactory.createDataModel(provider);
		// no workspace chosen: the name's availability in a workspace is not checked
		model.setProperty("workspace_list", "");
	}

	@Test
	public void cliNamesPassAndOthersAreErrors() {
		model.setProperty(NAME, "demo-app2");
		assertTrue(model.validateProperty(NAME).toString(), model.validateProperty(NAME).isOK());

		model.setProperty(NAME, "demo-2app");
		IStatus status = model.validateProperty(NAME);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().startsWith("Project names must start with a letter"));

		model.setProperty(NAME, "App");
		assertEquals("Project name 'app' is not supported by Angular CLI", model.validateProperty(NAME).getMessage());
	}

	@Test
	public void withNoRecentWorkspaceTheProjectGoesToTheRunningOne() {
		// an IDE started on -data: the launch data knows no recent workspace (none persisted)
		ChooseWorkspaceData launchData = new ChooseWorkspaceData("/home/dev/ws") {
			@Override
			public boolean readPersistedData() {
				return false;
			}
		};
		NewAngularAppDataModelProvider provider = new NewAngularAppDataModelProvider(launchData) {
			@Override
			public void init() {
			}
		};
		IDataModel onDataLaunch = DataModelFactory.createDataModel(provider);
		assertEquals("/home/dev/ws", onDataLaunch.getProperty("workspace_list"));
	}
}
