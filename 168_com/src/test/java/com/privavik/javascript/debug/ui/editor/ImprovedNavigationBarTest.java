package com.privavik.javascript.debug.ui.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Web 2.0 browser's address history: the newest address first, no address twice, at most ten,
 * and a newly opened browser starts with the addresses entered before.
 */
public class ImprovedNavigationBarTest {
	private Shell shell;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	private static Combo combo(ImprovedNavigationBar bar) {
		for (Control c : bar.getChildren())
			if (c instanceof Combo)
				return (Combo) c;
		throw new AssertionError("no address combo");
	}

	private static String[] items(ImprovedNavigationBar bar) {
		return combo(bar).getItems();
	}

	@Test
	public void historyKeepsTheTenNewestAddressesOnceEach() {
		ImprovedNavigationBar bar = new ImprovedNavigationBar(shell, SWT.NONE);
		for (int i = 1; i <= 12; i++)
			bar.addLocationToHistory("http://localhost/page" + i + ".html");
		bar.addLocationToHistory("http://localhost/page5.html");
		String[] history = items(bar);
		assertEquals(10, history.length);
		assertEquals("http://localhost/page5.html", history[0]);
		assertEquals("http://localhost/page12.html", history[1]);
		assertEquals("the oldest kept", "http://localhost/page3.html", history[9]);

		ImprovedNavigationBar second = new ImprovedNavigationBar(shell, SWT.NONE);
		assertArrayEquals(history, items(second));
		second.setLocationURL("http://localhost/typed.html");
		assertEquals("http://localhost/typed.html", second.getLocationURL());
	}

	@Test
	public void enterOnAnAddressPickedFromTheHistoryKeepsItInTheField() {
		ImprovedNavigationBar bar = new ImprovedNavigationBar(shell, SWT.NONE);
		bar.addLocationToHistory("http://localhost/a.html");
		bar.addLocationToHistory("http://localhost/b.html");
		combo(bar).select(1);
		combo(bar).notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("http://localhost/a.html", bar.getLocationURL());
	}
}
