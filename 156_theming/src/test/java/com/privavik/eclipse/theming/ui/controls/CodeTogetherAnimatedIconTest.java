package com.privavik.eclipse.theming.ui.controls;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class CodeTogetherAnimatedIconTest {

	@Test
	public void closingTheShellReleasesTheCursor() {
		Shell shell = new Shell(Display.getDefault());
		Cursor cursor = new CodeTogetherAnimatedIcon(shell, SWT.NONE).getCursor();
		shell.dispose();
		assertTrue(cursor.isDisposed());
	}
}
