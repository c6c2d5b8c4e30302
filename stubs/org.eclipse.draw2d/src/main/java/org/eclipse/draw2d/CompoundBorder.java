// Stand-in for GEF's org.eclipse.draw2d (served by no registry): two borders, the inner one inside the outer one.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;

public class CompoundBorder implements Border {

	private final Border outer;
	private final Border inner;

	public CompoundBorder(Border outer, Border inner) {
		this.outer = outer;
		this.inner = inner;
	}

	public Insets getInsets(IFigure figure) {
		Insets o = outer == null ? new Insets() : outer.getInsets(figure);
		Insets i = inner == null ? new Insets() : inner.getInsets(figure);
		return new Insets(o.top + i.top, o.left + i.left, o.bottom + i.bottom, o.right + i.right);
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		if (outer != null)
			outer.paint(figure, graphics, insets);
		if (inner != null) {
			Insets o = outer == null ? new Insets() : outer.getInsets(figure);
			inner.paint(figure, graphics, new Insets(insets.top + o.top, insets.left + o.left, insets.bottom + o.bottom,
					insets.right + o.right));
		}
	}
}
