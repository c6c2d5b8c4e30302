/*
 * Clickable text button: it paints its text centred with a rounded border in a colour picked from
 * the enabled and hover state, and sizes itself to the text extent plus padding. Clicks and the
 * hovered flag come from SelectableCanvas; the three colours are made here and freed in dispose.
 */
package com.privavik.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class RoundedTextButton extends SelectableCanvas {

	private int horizontalPadding = 20;
	private int verticalPadding = 5;
	private Font font;
	private String text;

	/**
	 * Each button owns its colors; they are made by the constructor and disposed with the button.
	 */
	private Color disabledColor;
	private Color normalColor;
	private Color hoverColor;

	public RoundedTextButton(Composite parent, Font font, String text) {
		super(parent, null);
		this.font = font;
		this.text = text;
		// Resets the static flag shared by all PaintedCanvas instances, so a new button tries
		// antialiasing again.
		antialiasEnabled = true;
		disabledColor = new Color(null, 192, 192, 192);
		normalColor = new Color(null, 9, 42, 47);
		hoverColor = new Color(null, 0x0F, 0x4B, 0x80);
	}

	public void setText(String text) {
		this.text = text;
		getParent().layout();
		redraw();
	}

	@Override
	public void paintContent(PaintEvent e, Rectangle clientArea) {
		GC gc = e.gc;
		Color color = pickColor();
		if (antialiasEnabled) {
			try {
				gc.setAntialias(SWT.ON);
				gc.setAdvanced(true);
				gc.setTextAntialias(SWT.ON);
			} catch (Exception ex) {
				// Clearing the flag makes later paints and size computations skip these calls.
				antialiasEnabled = false;
			}
		}
		gc.setForeground(color);
		gc.setFont(font);
		FontMetrics fm = gc.getFontMetrics();
		// Centres vertically; e.g. a 30-pixel area and 16-pixel font give (30 - 16) / 2 = 7.
		// Integer division truncates before Math.round sees the value.
		int h = Math.round((clientArea.height - fm.getHeight()) / 2);
		String string = text;
		Point textExtent = gc.textExtent(string);
		int x = Math.round((clientArea.width - textExtent.x) / 2);
		gc.drawText(string, clientArea.x + x, clientArea.y + h);

		drawBorder(clientArea, gc);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	private void drawBorder(Rectangle clientArea, GC gc) {
		// Width and height minus one keep the right and bottom edges inside the client area; the
		// corner arcs are 8 pixels.
		gc.drawRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, 8, 8);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return addPadding(super.computeSize(wHint, hHint, changed));
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return addPadding(super.computeSize(wHint, hHint));
	}

	/**
	 * The size from super is replaced by the text extent plus padding; e.g. text 60x15 gives 60 +
	 * 40 by 15 + 10, so 100x25.
	 */
	private Point addPadding(Point size) {
		GC gc = new GC(this);
		if (antialiasEnabled) {
			try {
				gc.setAdvanced(true);
				gc.setTextAntialias(SWT.ON);
			} catch (Exception e) {
				antialiasEnabled = false;
			}
		}
		gc.setFont(font);
		Point textExtent = gc.textExtent(text);
		gc.dispose();
		return new Point(textExtent.x + horizontalPadding * 2, textExtent.y + verticalPadding * 2);
	}

	private Color pickColor() {
		Color color;
		// Disabled wins over hover, so a disabled button keeps its grey even under the mouse.
		if (!isEnabled())
			color = disabledColor;
		else
			color = hovered ? hoverColor : normalColor;
		return color;
	}

	@Override
	public void dispose() {
		super.dispose();
		// These colours were made directly rather than through createColor, so they are not in the
		// inherited list and must be freed here.
		disabledColor.dispose();
		normalColor.dispose();
		hoverColor.dispose();
	}

}
