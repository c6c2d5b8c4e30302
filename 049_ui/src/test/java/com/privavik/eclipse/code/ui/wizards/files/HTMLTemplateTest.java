package com.privavik.eclipse.code.ui.wizards.files;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The HTML file wizard writes the bundled template and selects a fixed region of it for the user
 * to type over; the template and the region must agree.
 */
public class HTMLTemplateTest {

	@Test
	public void initialSelectionCoversTheTemplateTitle() throws Exception {
		String template = new String(Files.readAllBytes(Paths.get("049_ui/resources/templates/wizards/html/template.html")),
				StandardCharsets.UTF_8);
		Display.getDefault(); // a wizard takes its images from the display's resources
		Region selection = new HTMLCodeMixNewFileWizard().getInitialSelection();
		assertEquals("New Title", template.substring(selection.getOffset(), selection.getOffset() + selection.getLength()));
	}
}
