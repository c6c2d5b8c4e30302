// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure of a drawing, with its bounds and children.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import java.util.List;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public interface IFigure {

	Rectangle getBounds();

	void add(IFigure child);

	void removeAll();

	void setLayoutManager(LayoutManager manager);

	boolean isEnabled();

	void repaint();

	/** Moves t from this figure's coordinates to the drawing's. */
	void translateToAbsolute(Translatable t);

	/** Moves t from this figure's coordinates to its parent's: nothing to move, as bounds are in the drawing's coordinates. */
	default void translateToParent(Translatable t) {
	}

	void add(IFigure child, Object constraint);

	void add(IFigure child, int index);

	void remove(IFigure child);

	List<IFigure> getChildren();

	IFigure getParent();

	void setBounds(Rectangle r);

	Dimension getSize();

	void setSize(int w, int h);

	Point getLocation();

	void setLocation(Point p);

	Dimension getPreferredSize();

	Dimension getPreferredSize(int wHint, int hHint);

	void setPreferredSize(Dimension size);

	LayoutManager getLayoutManager();

	void setConstraint(IFigure child, Object constraint);

	Rectangle getClientArea();

	Insets getInsets();

	void setBorder(Border border);

	boolean isVisible();

	void setVisible(boolean visible);

	void setOpaque(boolean opaque);

	Color getForegroundColor();

	void setForegroundColor(Color c);

	Color getBackgroundColor();

	void setBackgroundColor(Color c);

	Font getFont();

	void setFont(Font f);

	void setToolTip(IFigure tip);

	boolean containsPoint(int x, int y);

	/** The deepest visible figure at x, y (this one included), or null. */
	IFigure findFigureAt(int x, int y);

	/** Moves t from the drawing's coordinates to this figure's. */
	void translateToRelative(Translatable t);

	void paint(Graphics graphics);

	void invalidate();

	void revalidate();

	void validate();
}
