package com.privavik.ui.widgets;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class RoundedTextButtonTest {

	@Test
	public void disposedButtonIsGoneAndTheOtherStillPaints() {
		Shell shell = new Shell(Display.getDefault());
		Image image = new Image(shell.getDisplay(), 100, 30);
		GC gc = new GC(image);
		try {
			RoundedTextButton kept = new RoundedTextButton(shell, shell.getFont(), "Keep");
			RoundedTextButton closed = new RoundedTextButton(shell, shell.getFont(), "Close");

			closed.dispose();

			assertTrue(closed.isDisposed());
			Event event = new Event();
			event.widget = kept;
			event.gc = gc;
			kept.paintContent(new PaintEvent(event), new Rectangle(0, 0, 100, 30));
		} finally {
			gc.dispose();
			image.dispose();
			shell.dispose();
		}
	}
}
