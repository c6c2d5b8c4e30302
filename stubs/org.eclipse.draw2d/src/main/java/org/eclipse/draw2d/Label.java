// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure showing a text; the text is measured with the label's font.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.graphics.Image;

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

	private Image icon;
	private int iconTextGap = 3;

	public Label(String text, Image icon) {
		this(text);
		this.icon = icon;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image image) {
		icon = image;
		revalidate();
	}

	public int getIconTextGap() {
		return iconTextGap;
	}

	public void setIconTextGap(int gap) {
		iconTextGap = gap;
		revalidate();
	}

	private int iconWidth() {
		return icon == null ? 0 : icon.getBounds().width + iconTextGap;
	}

	/** The text's box in the drawing's coordinates. */
	public Rectangle getTextBounds() {
		Dimension size = getSubStringTextSize();
		Point location = getTextLocation();
		return new Rectangle(getBounds().x + location.x + iconWidth(), getBounds().y + location.y, size.width, size.height);
	}

	/** The icon and the text, plus the border's insets. */
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension text = calculateLabelSize(getSubStringTextSize());
		int height = text.height;
		if (icon != null) {
			height = Math.max(height, icon.getBounds().height);
		}
		return new Dimension(text.width + iconWidth() + getInsets().getWidth(), height + getInsets().getHeight());
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle b = getBounds();
		int x = b.x + getInsets().left;
		if (icon != null) {
			graphics.drawImage(icon, x, b.y + Math.max(0, (b.height - icon.getBounds().height) / 2));
			x += iconWidth();
		}
		graphics.drawText(getText(), x, b.y + getTextLocation().y);
	}

	private int textAlignment = CENTER;

	/** How the text sits in the label's space (CENTER, or a side of PositionConstants). */
	public void setTextAlignment(int align) {
		textAlignment = align;
		repaint();
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	private int labelAlignment = CENTER;
	private int iconAlignment = CENTER;

	/** How the icon and text together sit in the label's space; this stand-in paints them from the left. */
	public void setLabelAlignment(int align) {
		labelAlignment = align;
		repaint();
	}

	public int getLabelAlignment() {
		return labelAlignment;
	}

	/** How the icon sits beside the text; this stand-in centres it vertically. */
	public void setIconAlignment(int align) {
		iconAlignment = align;
		repaint();
	}

	public int getIconAlignment() {
		return iconAlignment;
	}
}
