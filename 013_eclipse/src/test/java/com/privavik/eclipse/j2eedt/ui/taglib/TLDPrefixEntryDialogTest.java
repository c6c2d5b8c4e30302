package com.privavik.eclipse.j2eedt.ui.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The prefix a user types for a tag library: OK only for a valid name, with a library chosen. */
public class TLDPrefixEntryDialogTest {
	private Shell shell;
	private TestDialog dialog;

	static class TestDialog extends TLDPrefixEntryDialog {
		TestDialog(Shell shell, String prefix, TLDInfo info) {
			super(shell, prefix, info);
		}

		boolean okEnabled() {
			return getButton(IDialogConstants.OK_ID).isEnabled();
		}

		String error() {
			return getErrorMessage();
		}
	}

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		dialog.close();
		shell.dispose();
	}

	private static Text text(Control c) {
		if (c instanceof Text) {
			return (Text) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = text(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private void type(String prefix) {
		text(dialog.getShell()).setText(prefix);
	}

	@Test
	public void acceptsOnlyAValidPrefixTrimmed() {
		dialog = new TestDialog(shell, "c", TLDInfo.JSTL11_CORE_INFO);
		dialog.create();
		assertFalse("OK starts disabled", dialog.okEnabled());

		type("  fmt ");
		assertTrue(dialog.okEnabled());
		assertNull(dialog.error());
		assertEquals("fmt", dialog.getPrefix());

		type("1fmt");
		assertFalse(dialog.okEnabled());
		assertEquals("The prefix is not a valid name.", dialog.error());

		type("   ");
		assertFalse(dialog.okEnabled());
		assertEquals("Enter a prefix.", dialog.error());
	}

	@Test
	public void refusesWithoutATagLibrary() {
		dialog = new TestDialog(shell, "x", TLDInfo.JSTL11_XML_INFO) {
			public TLDInfo getTLDInfo() {
				return null;
			}
		};
		dialog.create();
		type("x");
		assertFalse(dialog.okEnabled());
		assertEquals("No tag library is selected.", dialog.error());
	}
}
