// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the decoration around a figure and the space it takes.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;

public interface Border {

	Insets getInsets(IFigure figure);

	void paint(IFigure figure, Graphics graphics, Insets insets);
}
