// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure showing a text; the text is measured with the label's font.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class Label extends Figure implements PositionConstants {

	private String text = ""; //$NON-NLS-1$
	private int textPlacement = EAST;

	public Label() {
	}

	public Label(String text) {
		setText(text);
	}

	public String getText() {
		return text;
	}

	public void setText(String s) {
		text = s == null ? "" : s; //$NON-NLS-1$
		repaint();
	}

	public int getTextPlacement() {
		return textPlacement;
	}

	public void setTextPlacement(int where) {
		textPlacement = where;
	}

	/** The size of the text in the label's font. */
	protected Dimension getSubStringTextSize() {
		GC gc = new GC(Display.getDefault());
		try {
			if (getFont() != null) {
				gc.setFont(getFont());
			}
			org.eclipse.swt.graphics.Point p = gc.textExtent(text);
			return new Dimension(p.x, p.y);
		} finally {
			gc.dispose();
		}
	}

	/** Where the text starts, relative to the bounds: left, centred vertically. */
	protected Point getTextLocation() {
		return new Point(0, Math.max(0, (getBounds().height - getSubStringTextSize().height) / 2));
	}

	/** The label has no icon here, so its icon takes no room at the left edge. */
	public Rectangle getIconBounds() {
		Rectangle b = getBounds();
		return new Rectangle(b.x, b.y, 0, b.height);
	}

	protected Dimension calculateLabelSize(Dimension txtSize) {
		return txtSize.getCopy();
	}
}
