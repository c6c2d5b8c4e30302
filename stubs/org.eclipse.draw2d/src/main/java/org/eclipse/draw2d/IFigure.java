// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure of a drawing, with its bounds and children.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;

public interface IFigure {

	Rectangle getBounds();

	void add(IFigure child);

	void removeAll();

	void setLayoutManager(LayoutManager manager);

	boolean isEnabled();

	void repaint();

	/** Moves t from this figure's coordinates to the drawing's. */
	void translateToAbsolute(Translatable t);
}
