package com.privavik.eclipse.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTMLViewerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Display display;
	private Shell shell;

	@Before
	public void open() {
		// the operating system as the launcher tells it to the platform
		System.setProperty("osgi.os", "linux");
		display = Display.getDefault();
		shell = new Shell(display);
		// the plug-in as the platform makes it; its icons come from the installed bundle, absent here
		new BrowserPlugin() {
			protected void initializeImageRegistry(ImageRegistry registry) {
			}
		};
	}

	@After
	public void close() {
		shell.dispose();
	}

	private String page(String name, String body) throws Exception {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), "<html><body>" + body + "</body></html>");
		return "file://" + file.getAbsolutePath();
	}

	private void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	@Test
	public void showsThePageItIsGivenAndRemembersItsAddress() throws Exception {
		HTMLViewer viewer = new HTMLViewer(shell);
		assertTrue(viewer.isBrowserLoaded());
		String url = page("start.html", "local start page");
		viewer.setInput(url);
		waitFor(() -> viewer.getBrowser().getText().contains("local start page"));
		assertTrue(viewer.getBrowser().getText().contains("local start page"));
		assertEquals(viewer.getInput(), viewer.getAddressCombo().getItem(0));
		assertTrue(viewer.getAddressCombo().getItem(0).endsWith("start.html"));
	}

	@Test
	public void addressHistoryKeepsTheTenLatestNewestFirst() throws Exception {
		HTMLViewer viewer = new HTMLViewer(shell);
		String first = null;
		for (int i = 0; i < 11; i++) {
			String url = page("p" + i + ".html", "page " + i);
			if (first == null)
				first = url;
			viewer.setInput(url);
			String expected = url;
			waitFor(() -> expected.equals(viewer.getBrowser().getUrl()));
		}
		assertEquals(10, viewer.getAddressCombo().getItemCount());
		assertTrue(viewer.getAddressCombo().getItem(0).endsWith("p10.html"));
		assertTrue(viewer.getAddressCombo().getItem(9).endsWith("p1.html"));
		String again = viewer.getAddressCombo().getItem(5);
		viewer.setInput(again);
		assertEquals(again, viewer.getAddressCombo().getItem(0));
		assertEquals(10, viewer.getAddressCombo().getItemCount());
	}

	@Test
	public void blankOrNonTextInputIsIgnored() throws Exception {
		HTMLViewer viewer = new HTMLViewer(shell);
		String url = page("keep.html", "kept");
		viewer.setInput(url);
		Object shown = viewer.getInput();
		viewer.setInput("  ");
		viewer.setInput(Integer.valueOf(3));
		viewer.setInput(null);
		assertEquals(shown, viewer.getInput());
		assertEquals(1, viewer.getAddressCombo().getItemCount());
	}
}
