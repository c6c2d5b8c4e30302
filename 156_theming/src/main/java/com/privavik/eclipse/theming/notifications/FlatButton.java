/*
 * A canvas-based button that paints its own text centered, with an optional 1-pixel border.
 * computeSize reports the text extent plus padding, 40 by 20 pixels by default. The setters only
 * change fields and never call redraw or layout, so callers must request those themselves.
 */
package com.privavik.eclipse.theming.notifications;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FlatButton extends Canvas {

	protected String text;
	private int index;
	private int extraWidth = 40;
	private int extraHeigh = 20;
	protected boolean borderVisible = true;

	public FlatButton(String text, Composite parent, int style) {
		super(parent, style);
		this.text = text;
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});

	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBorderVisible(boolean borderVisible) {
		this.borderVisible = borderVisible;
	}

	protected void onPaint(PaintEvent e) {
		Rectangle buttonBounds = getClientArea();

		GC gc = e.gc;
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		gc.setLineWidth(1);
		if (borderVisible) {
			// Drawing to width minus 1 and height minus 1 keeps the 1-pixel line inside the client
			// area.
			gc.drawRectangle(0, 0, buttonBounds.width - 1, buttonBounds.height - 1);
		}

		gc.setTextAntialias(SWT.ON);

		gc.setForeground(getForeground());

		Point textExtent = gc.textExtent(text);

		int textWidth = textExtent.x;
		int textHeight = textExtent.y;

		// center the text in the button
		int textX = buttonBounds.width / 2 - textWidth / 2;
		int textY = buttonBounds.height / 2 - textHeight / 2;

		gc.drawText(text, textX, textY, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point textExtent = gc.textExtent(text);
		gc.dispose();
		textExtent.x += extraWidth;
		textExtent.y += extraHeigh;
		return textExtent;
	}

	public void setExtraWidth(int extraWidth) {
		this.extraWidth = extraWidth;
	}

	public void setExtraHeigh(int extraHeigh) {
		this.extraHeigh = extraHeigh;
	}

	public int getIndex() {
		return index;
	}

}
