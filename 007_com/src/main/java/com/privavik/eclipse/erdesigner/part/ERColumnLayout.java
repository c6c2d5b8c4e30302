package com.privavik.eclipse.erdesigner.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The row of one column (its name label, then its type label): the type labels of all rows of a
 * table line up, at the widest name of the table plus the spacing.
 */
public class ERColumnLayout extends ToolbarLayout {

	public ERColumnLayout(boolean horizontal) {
		super(horizontal);
	}

	/** The widest first label among the rows beside this one (the children of the row's parent). */
	private int nameWidth(IFigure row) {
		int w = 0;
		List rows = row.getParent() == null ? java.util.Collections.singletonList(row) : row.getParent().getChildren();
		for (Object o : rows) {
			IFigure r = (IFigure) o;
			if (!r.getChildren().isEmpty())
				w = Math.max(w, ((IFigure) r.getChildren().get(0)).getPreferredSize().width);
		}
		return w;
	}

	public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
		List children = container.getChildren();
		int w = nameWidth(container), h = 0;
		for (Object o : children)
			h = Math.max(h, ((IFigure) o).getPreferredSize().height);
		if (children.size() > 1)
			w += getSpacing() + ((IFigure) children.get(1)).getPreferredSize().width;
		Insets i = container.getInsets();
		return new Dimension(w + i.getWidth(), h + i.getHeight());
	}

	public void layout(IFigure container) {
		Rectangle area = container.getClientArea();
		List children = container.getChildren();
		int x = area.x;
		int nameWidth = nameWidth(container);
		for (int k = 0; k < children.size(); k++) {
			IFigure child = (IFigure) children.get(k);
			Dimension d = child.getPreferredSize();
			child.setBounds(new Rectangle(x, area.y, k == 0 ? nameWidth : d.width, area.height));
			x += nameWidth + getSpacing();
		}
	}

	/** Lines the type labels up again (after a font change): lays out all rows of the table anew. */
	public void resetGridPoints(IFigure row) {
		if (row.getParent() != null)
			row.getParent().revalidate();
		else
			row.revalidate();
	}
}
