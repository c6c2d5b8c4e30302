// Stand-in for GEF's org.eclipse.draw2d (served by no registry): an ellipse filling the bounds.
package org.eclipse.draw2d;

public class Ellipse extends Shape {

	protected void fillShape(Graphics graphics) {
		graphics.fillOval(getBounds());
	}

	protected void outlineShape(Graphics graphics) {
		graphics.drawOval(getBounds().getCopy().resize(-1, -1));
	}
}
