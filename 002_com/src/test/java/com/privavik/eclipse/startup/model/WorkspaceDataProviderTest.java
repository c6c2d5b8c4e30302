package com.privavik.eclipse.startup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkspaceDataProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordsSurviveReloadAndRecentFilesComeNewestFirst() throws Exception {
		File store = new File(tmp.getRoot(), "conf/workspaces.json");
		String ws = tmp.newFolder("ws").getPath();
		WorkspaceData data = new WorkspaceData(ws);
		data.setProjectCount(2);
		FileEntry old = new FileEntry("A.java", "p/src", ws);
		old.setLastModified(1000);
		FileEntry recent = new FileEntry("B.java", "p/src", ws);
		recent.setLastModified(2000);
		data.getRecentFiles().add(old);
		data.getRecentFiles().add(recent);
		new WorkspaceDataProvider(store).putData(data);

		WorkspaceDataProvider reloaded = new WorkspaceDataProvider(store);
		assertEquals(2, reloaded.getData(ws + "/").getProjectCount());
		List<FileEntry> files = reloaded.getSortedSavedFiles(new String[] { ws, null });
		assertEquals("B.java", files.get(0).getName());
		reloaded.forgetWorkspace(ws);
		assertNull(new WorkspaceDataProvider(store).getData(ws));
	}

	@Test
	public void validationRejectsRelativeRootAndFilePaths() throws Exception {
		assertNotNull(WorkspaceDataProvider.getValidationError("", true));
		assertNotNull(WorkspaceDataProvider.getValidationError("relative/ws", true));
		assertNotNull(WorkspaceDataProvider.getValidationError("/", true));
		assertNotNull(WorkspaceDataProvider.getValidationError(tmp.newFile("f").getPath(), true));
		assertNull(WorkspaceDataProvider.getValidationError(new File(tmp.getRoot(), "new").getPath(), false));
	}
}
