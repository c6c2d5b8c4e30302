package com.privavik.eclipse.code.ui.welcome.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.privavik.eclipse.code.ui.welcome.view.ThemeUtil;

/**
 * The welcome editor's "Back to Coding" button: its colours follow the page background, and the
 * space key selects it as a click does.
 */
public class RoundedFlatButtonTest {

	private static final RGB WHITE = new RGB(255, 255, 255);

	private Shell shell;

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void darkPageKeepsItsBackgroundWithWhiteText() {
		Color dark = new Color(shell.getDisplay(), 32, 36, 37);
		shell.setBackground(dark);
		RoundedFlatButton button = new RoundedFlatButton(shell, SWT.NONE);
		assertEquals(dark.getRGB(), button.getBackground().getRGB());
		assertEquals(WHITE, button.getForeground().getRGB());
	}

	@Test
	public void lightPageTurnsWhiteAndKeepsThePageText() {
		shell.setBackground(new Color(shell.getDisplay(), 200, 200, 190));
		shell.setForeground(new Color(shell.getDisplay(), 10, 20, 30));
		RoundedFlatButton button = new RoundedFlatButton(shell, SWT.NONE);
		assertEquals(WHITE, button.getBackground().getRGB());
		assertEquals(new RGB(10, 20, 30), button.getForeground().getRGB());
	}

	@Test
	public void darknessIsTheIntegerChannelAverageBelow127() {
		assertTrue(ThemeUtil.isDarkColor(new Color(shell.getDisplay(), 126, 127, 127)));
		assertFalse(ThemeUtil.isDarkColor(new Color(shell.getDisplay(), 127, 127, 128)));
	}

	@Test
	public void spaceKeySelectsOtherKeysDoNot() {
		RoundedFlatButton button = new RoundedFlatButton(shell, SWT.NONE);
		AtomicInteger selected = new AtomicInteger();
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selected.incrementAndGet();
			}
		});
		Event key = new Event();
		key.keyCode = 'a';
		button.notifyListeners(SWT.KeyDown, key);
		assertEquals(0, selected.get());
		key = new Event();
		key.keyCode = ' ';
		button.notifyListeners(SWT.KeyDown, key);
		assertEquals(1, selected.get());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullTextIsRefused() {
		new RoundedFlatButton(shell, SWT.NONE).setText(null);
	}
}
