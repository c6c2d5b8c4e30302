package com.privavik.eclipse.code.ui.welcome.flow.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A card whose picture the bundle lacks or cannot decode fails while the welcome view is built
 * (FlowOverviewContent reports "Unable to load"), instead of drawing nothing later.
 */
public class PictureTest {

	@Test(expected = IOException.class)
	public void aMissingEntryIsRefused() throws IOException {
		new Picture(null);
	}

	@Test(expected = IOException.class)
	public void aFileThatIsNoImageIsRefused() throws IOException {
		File text = File.createTempFile("card", ".png");
		text.deleteOnExit();
		Files.writeString(text.toPath(), "not an image");
		new Picture(text.toURI().toURL());
	}
}
