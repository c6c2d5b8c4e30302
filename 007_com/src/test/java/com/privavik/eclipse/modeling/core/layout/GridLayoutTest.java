package com.privavik.eclipse.modeling.core.layout;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/** The grid placement of a diagram's nodes: placed nodes keep their place, the others go in rows below them. */
public class GridLayoutTest {

	private static Figure node(Figure container, int w, int h) {
		Figure f = new Figure();
		f.setPreferredSize(w, h);
		container.add(f);
		return f;
	}

	@Test
	public void placedNodesStayAndOthersFillRowsBelow() {
		FreeformLayout owner = new FreeformLayout();
		Figure container = new Figure();
		Figure placed = node(container, 50, 30);
		Figure a = node(container, 60, 40);
		Figure b = node(container, 70, 20);
		Figure c = node(container, 30, 30);
		owner.setConstraint(placed, new Rectangle(200, 10, -1, -1));
		GridLayout grid = new GridLayout(owner, 10, 100, 50, 5);

		grid.gridLayout(container, false);
		assertEquals(new Rectangle(200, 10, 50, 30), placed.getBounds());
		// below the placed node (bottom 40 + spacing), two a row (about the square root of three)
		assertEquals(new Rectangle(10, 50, 60, 40), a.getBounds());
		assertEquals(new Rectangle(120, 50, 70, 20), b.getBounds());
		assertEquals(new Rectangle(10, 110, 30, 30), c.getBounds());
		assertEquals(a.getBounds(), grid.getConstraintMap().get(a));

		grid.gridLayout(container, true);
		assertEquals(new Rectangle(10, 10, 50, 30), placed.getBounds());
	}
}
