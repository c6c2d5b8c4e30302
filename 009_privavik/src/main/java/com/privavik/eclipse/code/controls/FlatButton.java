/*
 * Draws a flat, text-only button on a Canvas. The paint listener fills a hover background while
 * the pointer is inside, draws a one-pixel outline and centres the text. Mouse enter and exit flip
 * the hover flag and force a redraw. The hover color is derived from the parent background, owned
 * by the button and disposed with it.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;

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
	 * On dark themes this is the parent background raised by 50 per channel, on light themes
	 * lowered by 50; for example, (240,240,240) on a light theme gives (190,190,190).
	 */
	protected Color hoverColor;

	private String text;
	private int index;
	private boolean hovered = false;
	/**
	 * Last color accepted by setForeground; when non-null it is used for the text in place of the
	 * widget foreground.
	 */
	private Color foreground;
	private boolean ignoreCSSForeground;

	public FlatButton(String text, Composite parent, int style) {
		super(parent, style);
		this.text = text;

		int hoverColorAdjust = 50;
		if (!(PlatformUIUtil.isEclipseDarkTheme() || PlatformUIUtil
				.isDevStyleDark()))
			hoverColorAdjust = -50;
		this.hoverColor = adjustColor(parent.getBackground(), hoverColorAdjust);

		setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paintButton(e);
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				hovered = false;
				FlatButton.this.redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				hovered = true;
				FlatButton.this.redraw();
			}
		});

	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	private void paintButton(PaintEvent e) {

		Rectangle r = getClientArea();
		GC graphics = e.gc;

		if (hovered) {
			graphics.setBackground(hoverColor);
			graphics.fillRectangle(0, 0, r.width, r.height);
		}

		graphics.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		graphics.setLineWidth(1);
		// Width and height minus one keep the one-pixel outline inside the client area.
		graphics.drawRectangle(0, 0, r.width - 1, r.height - 1);

		graphics.setTextAntialias(SWT.ON);
		graphics.setForeground(foreground != null ? foreground
				: getForeground());
		Point size = graphics.textExtent(text);
		int width = size.x;
		int height = size.y;
		// Integer centring: for a client area 100 wide and text 40 wide, x is 30; y is lifted one
		// more pixel.
		int x = r.width / 2 - width / 2;
		int y = r.height / 2 - height / 2 - 1;

		// Transparent drawing lets the hover fill show behind the text.
		graphics.drawText(text, x, y, true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
	 */
	@Override
	public void setForeground(Color color) {
		// With the flag set, a stack walk drops calls that come from the CSS color helper class,
		// so theme styling cannot replace an explicitly set color; other callers apply normally.
		if (ignoreCSSForeground) {
			for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
				if (ste.getClassName().contains("CSSSWTColorHelper")) {
					return;
				}
			}
		}
		this.foreground = color;
		super.setForeground(color);
	}

	public void setIgnoreCSSForeGround(boolean ignore) {
		this.ignoreCSSForeground = ignore;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Ignores the hints: returns the text extent plus 20 wide and 10 high, so 60x15 text gives
		// 80x25. The temporary GC is disposed at once.
		GC gc = new GC(FlatButton.this);
		Point size = gc.textExtent(text);
		gc.dispose();
		size.x += 20;
		size.y += 10;
		return size;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Allocates a new Color, which the caller must dispose.
	 */
	private Color adjustColor(Color color, int clamp) {
		RGB orig = color.getRGB();
		Color result = new Color(Display.getDefault(),
				clampColorComponent(orig.red + clamp),
				clampColorComponent(orig.green + clamp),
				clampColorComponent(orig.blue + clamp));
		return result;
	}

	/**
	 * Clamps to 0..255; for example, 280 becomes 255 and -20 becomes 0.
	 */
	private int clampColorComponent(int component) {
		if (component > 255)
			component = 255;
		if (component < 0)
			component = 0;
		return component;
	}

	@Override
	public void dispose() {
		// The hover color was allocated in the constructor, so it is released here before the
		// widget.
		this.hoverColor.dispose();
		super.dispose();
	}
}
