/*
 * Base canvas that sends each SWT paint event to the subclass's paintContent together with the
 * current client area. Fonts and colors made through createFont and createColor are kept in lists
 * and disposed by a dispose listener when the widget is disposed, so subclasses need not free
 * them.
 */
package com.privavik.ui.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class PaintedCanvas extends Canvas {

	private List<Color> colors = new ArrayList<Color>();
	private List<Font> fonts = new ArrayList<Font>();
	protected Color background;

	/**
	 * Static, so it is shared by all canvases; once one paint turns it off, every canvas skips the
	 * antialias calls.
	 */
	protected static boolean antialiasEnabled = true;

	public PaintedCanvas(Composite parent, RGB backgroundRGB, int border) {
		super(parent, border);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintContent(e, getClientArea());
			}
		});
		// A dispose listener runs during widget disposal, so the tracked resources are freed even
		// when dispose is not called through this class.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeResources();
			}
		});
	}

	protected Font createFont(FontData fd) {
		Font font = new Font(getDisplay(), fd);
		fonts.add(font);
		return font;
	}

	protected Color createColor(RGB rgb) {
		Color color = new Color(getDisplay(), rgb);
		colors.add(color);
		return color;
	}

	protected abstract void paintContent(PaintEvent e, Rectangle clientArea);

	@Override
	public void dispose() {
		super.dispose();
	}

	private void disposeResources() {
		for (Iterator iterator = colors.iterator(); iterator.hasNext();) {
			Color element = (Color) iterator.next();
			element.dispose();
		}

		for (Iterator iterator = fonts.iterator(); iterator.hasNext();) {
			Font element = (Font) iterator.next();
			element.dispose();
		}
	}

	boolean isDark() {
		// Averages the three channels and calls below 128 dark; e.g. (9, 42, 47) averages 32, so
		// dark. Requires background to be set.
		int average = (background.getBlue() + background.getRed() + background.getGreen()) / 3;
		if (average < 0x80) {
			return true;
		} else {
			return false;
		}
	}

}
