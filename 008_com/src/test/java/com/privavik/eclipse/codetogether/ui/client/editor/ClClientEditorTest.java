package com.privavik.eclipse.codetogether.ui.client.editor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The client editor on the generic editor that the host runs (org.eclipse.ui.genericeditor of the build). */
public class ClClientEditorTest {

	@Test
	public void reachesTheGenericEditorMembersItNeeds() {
		// the language map is read from the bundle, which a plain test run does not start
		ClContentTypeHelper.available = true;
		assertTrue(ClClientEditor.isAvailable());
	}
}
