/*
 * Draws a text button inside a rounded outline, sized to its text plus padding. Text and outline
 * share one color, chosen from the enabled and hover state. The three state colors are made in the
 * constructor and freed in the dispose override.
 */
package com.privavik.secure.delivery.accelerator.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class DAPackageButton extends DAClickableCanvas {

	private int xPadding = 20;
	private int yPadding = 5;
	
	private Font font;
	private String buttonText;
	
	private Color DISABLED_COLOR;
	private Color ENABLED_COLOR;
	private Color HOVERED_COLOR;
	
	public DAPackageButton(Composite parent, Font font, String buttonText) {
		super(parent, null);

		this.font = font;
		this.buttonText = buttonText;
		// Resets the shared flag, so each new button retries advanced drawing.
		useAdvanced = true;
		
		DISABLED_COLOR = new Color(parent.getDisplay(), 192, 192, 192);
		ENABLED_COLOR = new Color(parent.getDisplay(), 9, 42, 47);
		HOVERED_COLOR = new Color(parent.getDisplay(), 15, 75, 128);
	}
	
	public void setButtonText(String text) {
		this.buttonText = text;
		this.getParent().layout();
	}

	@Override
	public void doOnPaint(PaintEvent e, Rectangle clientArea) {
		GC gc = e.gc;

		Color textColor = getButtonColor();
		
		if(useAdvanced) {
			// These calls throw where advanced graphics is unavailable; clearing the flag makes
			// later paints and size computations skip them.
			try {
			gc.setAntialias(SWT.ON);			
			gc.setAdvanced(true);			
			gc.setTextAntialias(SWT.ON);
			} catch (Exception ex) {
				useAdvanced = false;
			}
		}
		
		gc.setForeground(textColor);
		gc.setFont(font);
		
		FontMetrics fm = gc.getFontMetrics();
		// Integer centring: a height of 30 with a font height of 16 gives a top offset of 7, and a
		// width of 120 with text 80 wide gives a left offset of 20.
		int startYText = Math.round((clientArea.height - fm.getHeight())/2);
		
		String title = buttonText;
		Point textExtent = gc.textExtent(title);
		
		int startX = Math.round((clientArea.width - textExtent.x)/2);
		gc.drawText(title, clientArea.x + startX, clientArea.y + startYText);
		
		drawRectangle(clientArea, gc);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}
	
	private void drawRectangle(Rectangle clientArea, GC gc) {
		// Shrinking by one keeps the right and bottom edges of the outline inside the client area;
		// the corners use an arc of 8.
		gc.drawRoundRectangle(clientArea.x, clientArea.y, clientArea.width-1, clientArea.height-1, 8, 8);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point computedSize = super.computeSize(wHint, hHint, changed);
		return customCompute(computedSize);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		Point computedSize = super.computeSize(wHint, hHint);
		return customCompute(computedSize);
	}
	
	private Point customCompute(Point computedSize) {
		GC gc = new GC(this);
		if(useAdvanced) {
			try {
				gc.setAdvanced(true);
			
				gc.setTextAntialias(SWT.ON);			
			} catch (Exception e) {
				useAdvanced = false;
			}
		}
		gc.setFont(font);
		Point textExtent = gc.textExtent(buttonText);
		gc.dispose();
		
		// Size hints and the inherited size are ignored; text measuring 80 by 16 gives a size of
		// 120 by 26.
		return new Point(textExtent.x + xPadding*2, textExtent.y + yPadding*2);
	}
	
	private Color getButtonColor() {
		// Disabled takes precedence over hover.
		if(!isEnabled())
			return DISABLED_COLOR;
		if(hovered)
			return HOVERED_COLOR;
		
		return ENABLED_COLOR;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		DISABLED_COLOR.dispose();
		ENABLED_COLOR.dispose();
		HOVERED_COLOR.dispose();
	}
}
