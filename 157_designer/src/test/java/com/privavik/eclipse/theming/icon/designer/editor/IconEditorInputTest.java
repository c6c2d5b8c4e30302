package com.privavik.eclipse.theming.icon.designer.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;

import java.net.URI;

import org.json.simple.JSONObject;
import org.junit.Test;

/**
 * The Icon Designer editor's input: the editor is dirty while the icon definition differs from the
 * one it opened with, with colours compared without case and bookkeeping attributes left aside.
 */
public class IconEditorInputTest {

	@SuppressWarnings("unchecked")
	private static IconEditorInput open() {
		JSONObject definition = new JSONObject();
		definition.put("type", "standard");
		definition.put("color", "ff0000");
		return new IconEditorInput(new ImageReplacementCandidate("org.example.ui", "icons/obj16/file.png", (URI) null),
				definition);
	}

	@Test
	public void theEditorIsDirtyOnlyWhileTheDefinitionDiffers() {
		IconEditorInput input = open();
		assertEquals("file.png", input.getName());
		assertFalse(input.hasChanges());

		input.setString("color", "FF0000");
		assertFalse(input.hasChanges());
		input.setString("status", "changed");
		assertFalse(input.hasChanges());

		input.setString("color", "00ff00");
		assertTrue(input.hasChanges());
		input.setString("color", "ff0000");
		assertFalse(input.hasChanges());
	}

	@Test
	public void anAttributeTheStartingDefinitionLacksIsAChange() {
		IconEditorInput input = open();
		input.setString("icon", "fontawesome:file");
		assertTrue(input.hasChanges());
	}

	@Test
	public void removingAnAttributeOfTheStartingDefinitionIsAChange() {
		IconEditorInput input = open();
		input.clear("color");
		assertTrue(input.hasChanges());
	}

	@Test
	public void aNumberAttributeIsAChange() {
		IconEditorInput input = open();
		input.setInt("padding", 2);
		assertTrue(input.hasChanges());
	}

	@Test
	public void inModeratorModeSavingRunsTheActionAndCleansTheEditor() throws Exception {
		IconEditorInput input = open();
		input.setModeratorViewMode(true);
		boolean[] ran = new boolean[1];
		input.setAfterSaveAction(() -> ran[0] = true);
		input.setString("color", "00ff00");
		input.save();
		assertTrue(ran[0]);
		assertFalse(input.hasChanges());
		input.setString("color", "0000ff");
		assertTrue(input.hasChanges());
	}
}
