package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.ERDConstants;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;

/** The column rows of a table, one under the other, on the detail colour. */
public class ERTableDetailEditPart extends ERBasicEditPart {

	protected IFigure createFigure() {
		Figure figure = new Figure();
		ToolbarLayout layout = new ToolbarLayout(false);
		layout.setStretchMinorAxis(true);
		layout.setSpacing(1);
		figure.setLayoutManager(layout);
		figure.setOpaque(true);
		figure.setBackgroundColor(ERDConstants.DETAIL_COLOR);
		figure.setBorder(new MarginBorder(2, 2, 2, 2));
		return figure;
	}

	public boolean isSelectable() {
		return false;
	}
}
