package com.privavik.eclipse.code.livechat.ui.views;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A chat message as the live chat view shows it: markup is stripped, everything else stays as the
 * sender wrote it.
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
	public void aMessageEndingInAnAmpersandIsShown() {
		new MarkdownToStyledText(text).render("Tom & Jerry &");
		assertEquals("Tom & Jerry &", text.getText());
	}

	@Test
	public void aDoubledAsteriskShowsOneAsterisk() {
		new MarkdownToStyledText(text).render("2 ** 10 is 1024");
		assertEquals("2 * 10 is 1024", text.getText());
	}
}
