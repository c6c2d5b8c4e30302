package com.privavik.eclipse.core.ui.wizard.dialogfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The web service framework group (WSFrameworkSelectionHelper) adds a link after one framework's
 * button through createSelectionButton: the link must sit right after that button in the group's
 * layout order, and the buttons must be handed out once however often the group is asked for.
 */
public class MESelectionButtonDialogFieldGroupTest {

	private Shell shell;

	@After
	public void dispose() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void controlsAddedWithAButtonFollowItOnce() {
		shell = new Shell(Display.getDefault());
		final int[] calls = new int[1];
		MESelectionButtonDialogFieldGroup group = new MESelectionButtonDialogFieldGroup(SWT.RADIO,
				new String[] { "JAX-WS", "XFire", "REST" }, 5) {
			@Override
			protected Button createSelectionButton(int index, Composite parent, SelectionListener listener) {
				calls[0]++;
				Button button = super.createSelectionButton(index, parent, listener);
				if (index == 1) {
					new Link(parent, SWT.NONE).setText("<a>deprecated</a>");
				}
				return button;
			}
		};
		Composite composite = group.getSelectionButtonsGroup(shell);
		group.getSelectionButtonsGroup(shell);

		List<Control> children = Arrays.asList(composite.getChildren());
		assertEquals(3, calls[0]);
		assertEquals(4, children.size());
		assertSame(group.getSelectionButton(0), children.get(0));
		assertSame(group.getSelectionButton(1), children.get(1));
		assertEquals(Link.class, children.get(2).getClass());
		assertSame(group.getSelectionButton(2), children.get(3));
	}
}
