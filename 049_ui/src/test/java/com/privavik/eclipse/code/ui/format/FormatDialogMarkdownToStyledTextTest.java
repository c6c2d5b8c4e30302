package com.privavik.eclipse.code.ui.format;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class FormatDialogMarkdownToStyledTextTest {

	@Test
	public void aPipeRightAfterALinkIsKept() {
		Shell shell = new Shell(Display.getDefault());
		try {
			StyledText text = new StyledText(shell, SWT.READ_ONLY);
			new FormatDialogMarkdownToStyledText(text).render("See <README>| then save");
			assertEquals("See README| then save", text.getText());
		} finally {
			shell.dispose();
		}
	}
}
