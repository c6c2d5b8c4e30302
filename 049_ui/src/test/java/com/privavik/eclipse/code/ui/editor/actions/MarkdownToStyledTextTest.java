package com.privavik.eclipse.code.ui.editor.actions;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Text that ends where markup could begin is shown as written.
 */
public class MarkdownToStyledTextTest {

	private Shell shell;
	private StyledText text;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void aLastLineOfOneHashIsShown() {
		new MarkdownToStyledText(text).render("Steps\n#");
		assertEquals("Steps\n#", text.getText());
	}

	@Test
	public void aTextEndingInAnUnfinishedEntityIsShown() {
		new MarkdownToStyledText(text).render("Less &lt");
		assertEquals("Less &lt", text.getText());
	}
}
