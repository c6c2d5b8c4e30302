/*
 * Canvas drawn as a flat button: a one-pixel outline, centred text, and a filled background while
 * the mouse is over it. Mouse enter and exit flip the hovered flag and repaint, and setText
 * repaints as well. computeSize measures the text and adds fixed padding. Each instance creates
 * its own hover color and releases it in dispose.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FlatButton extends Canvas {

	/**
	 * Shifts every channel of the widget background by +50 under a dark theme and by -50
	 * otherwise; for example, 240,240,240 becomes 190,190,190 on a light theme.
	 */
	protected Color hoverColor = changeColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), PlatformUIUtil.isDarkThemeUsed() ? 50 : -50);
	private String text;
	private int index;
	private boolean hovered = false;
	
	public FlatButton(String text, Composite parent, int style) {
		super(parent, style);
		this.text = text;
		this.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				hovered = false;
				redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				hovered = true;
				redraw();
			}

		});
	}
	
	public void setText(String text) {
		this.text = text;
		redraw();
	}
	
	private void onPaint(PaintEvent e) {
		Rectangle buttonBounds = this.getClientArea();
		GC gc = e.gc;

		if (hovered) {
			gc.setBackground(hoverColor);
			gc.fillRectangle(0, 0, buttonBounds.width, buttonBounds.height);
		}
		gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		gc.setLineWidth(1);
		// Width and height minus one keep the one-pixel outline inside the client area.
		gc.drawRectangle(0, 0, buttonBounds.width - 1, buttonBounds.height - 1);
		gc.setTextAntialias(SWT.ON);
		gc.setForeground(this.getForeground());

		Point textExtent = gc.textExtent(text);
		int textWidth = textExtent.x;
		int textHeight = textExtent.y;
		// Centring example: a 120 by 40 button with text 60 by 16 draws the text at x 30, y 12.
		int textX = (buttonBounds.width / 2) - (textWidth / 2);
		int textY = (buttonBounds.height / 2) - (textHeight / 2);
		// The true flag draws the text transparently, so the hover fill shows behind it.
		gc.drawText(text, textX, textY, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point textExtent = gc.textExtent(text);
		gc.dispose();

		// The hints are ignored, and the size is the text extent plus 40 across and 20 down, so 60
		// by 16 text asks for 100 by 36.
		textExtent.x += 40;
		textExtent.y += 20;
		return textExtent;
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Adds the same amount to each channel, with the caller choosing the sign, and returns a new
	 * Color that this button must dispose.
	 */
	private Color changeColor(Color original, int amount) {
		RGB orig = original.getRGB();
		return new Color(Display.getDefault(), orig.red + amount, orig.green + amount, orig.blue + amount);
	}

	@Override
	public void dispose() {
		// The hover color belongs to this instance, so it is released before the widget itself is
		// disposed.
		hoverColor.dispose();
		super.dispose();
	}
}
