// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a layout that places children in a row or a column; placing is left to the engine.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

public class ToolbarLayout implements LayoutManager {

	private boolean horizontal;
	private boolean stretchMinorAxis;

	public ToolbarLayout() {
	}

	public ToolbarLayout(boolean isHorizontal) {
		horizontal = isHorizontal;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setStretchMinorAxis(boolean stretch) {
		stretchMinorAxis = stretch;
	}

	public boolean getStretchMinorAxis() {
		return stretchMinorAxis;
	}

	private int spacing;

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/** The visible children's preferred sizes, side by side along the major axis, spaced, plus the insets. */
	public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
		int major = 0, minor = 0, n = 0;
		for (IFigure child : container.getChildren()) {
			if (!child.isVisible())
				continue;
			Dimension d = child.getPreferredSize();
			major += horizontal() ? d.width : d.height;
			minor = Math.max(minor, horizontal() ? d.height : d.width);
			n++;
		}
		major += Math.max(0, n - 1) * spacing;
		Insets i = container.getInsets();
		return horizontal() ? new Dimension(major + i.getWidth(), minor + i.getHeight())
				: new Dimension(minor + i.getWidth(), major + i.getHeight());
	}

	/** Places the visible children one after the other in the client area, at their preferred size along the major axis. */
	public void layout(IFigure container) {
		Rectangle area = container.getClientArea();
		int pos = horizontal() ? area.x : area.y;
		for (IFigure child : container.getChildren()) {
			if (!child.isVisible())
				continue;
			Dimension d = child.getPreferredSize();
			if (horizontal()) {
				int h = getStretchMinorAxis() ? area.height : Math.min(d.height, area.height);
				child.setBounds(new Rectangle(pos, area.y, d.width, h));
				pos += d.width + spacing;
			} else {
				int w = getStretchMinorAxis() ? area.width : Math.min(d.width, area.width);
				child.setBounds(new Rectangle(area.x, pos, w, d.height));
				pos += d.height + spacing;
			}
		}
	}

	private boolean horizontal() {
		return isHorizontal();
	}
}
