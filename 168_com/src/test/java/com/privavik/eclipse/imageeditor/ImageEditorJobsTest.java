package com.privavik.eclipse.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.imageeditor.action.ImageEditorAction;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.app.DocumentController;
import com.jhlabs.ie.CompositionController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PartInitException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image editor and its image actions as the workbench starts them: the editor's open and save stop at the licence
 * check (the core plug-in is not started here, so it refuses); each image action that plugin.xml registers names an
 * action of the image controller, and is enabled only for an editor that gives a document window.
 */
public class ImageEditorJobsTest {

	@BeforeClass
	public static void plugin() {
		if (ImageEditorPlugin.getDefault() == null)
			new ImageEditorPlugin(); // the plug-in object the engine classes read their texts from
	}

	@Test
	public void openingAnImageIsRefusedByTheLicenceCheck() {
		ImageEditor editor = new ImageEditor();
		try {
			editor.init(null, null);
			fail("the editor must not open without a licence");
		} catch (PartInitException e) {
			assertNull(editor.getEditorInput());
			assertNull(editor.getImageDocument());
		}
	}

	@Test
	public void savingIsRefusedByTheLicenceCheck() {
		try {
			new ImageEditor().doSave(null);
			fail("the editor must not save without a licence");
		} catch (PrivavikCoreRTException e) {
			// refused before anything is written
		}
	}

	@Test
	public void everyRegisteredImageActionNamesAControllerAction() throws Exception {
		CompositionController controller = new CompositionController(new IMECompositionApplication());
		List<String> classes = registeredActionClasses();
		assertTrue(classes.size() > 20);
		for (String name : classes) {
			ImageEditorAction action = (ImageEditorAction) Class.forName(name).getDeclaredConstructor().newInstance();
			assertNotNull(name + " runs " + action.getImageActionName(), controller.getAction(action.getImageActionName()));
		}
	}

	@Test
	public void withoutACurrentDocumentTheControllerDisablesItsActions() {
		DocumentController controller = new CompositionController(new IMECompositionApplication());
		Action undo = controller.getAction("undo");
		Action flip = controller.getAction("flipHorizontal");
		undo.setEnabled(true);
		flip.setEnabled(true);
		controller.enableCommands();
		assertFalse(undo.isEnabled());
		assertFalse(flip.isEnabled());
	}

	@Test
	public void imageActionIsEnabledOnlyForAnEditorWithADocumentWindow() {
		ImageEditorAction action = newZoomIn();
		IAction menuItem = new org.eclipse.jface.action.Action("Zoom In") {
		};
		action.setActiveEditor(menuItem, null);
		assertTrue("no editor leaves the action as it was", menuItem.isEnabled());
		action.setActiveEditor(menuItem, new ImageEditor()); // not opened: no document window
		assertFalse(menuItem.isEnabled());
		assertNull(action.getDocumentWindow());
	}

	@Test
	public void imageActionDoesNotRunWithoutALicence() {
		ImageEditorAction action = newZoomIn();
		try {
			action.run(new org.eclipse.jface.action.Action() {
			});
			fail("the action must not run without a licence");
		} catch (RuntimeException e) {
			// the licence check has no licence state to grant the run: nothing reaches the (absent) document window
			assertNull(action.getDocumentWindow());
		}
	}

	private static ImageEditorAction newZoomIn() {
		ImageEditorAction action = new com.privavik.eclipse.imageeditor.action.ZoomInAction();
		assertEquals("zoomIn", action.getImageActionName());
		return action;
	}

	/** The ImageEditorAction classes the bundle's plugin.xml registers. */
	private static List<String> registeredActionClasses() throws Exception {
		String xml = new String(Files.readAllBytes(new File("168_com/com.privavik.eclipse.imageeditor/plugin.xml").toPath()), StandardCharsets.UTF_8);
		List<String> classes = new ArrayList<String>();
		Matcher m = Pattern.compile("class=\"(com\\.privavik\\.eclipse\\.imageeditor\\.action\\.\\w+)\"").matcher(xml);
		while (m.find())
			classes.add(m.group(1));
		return classes;
	}
}
