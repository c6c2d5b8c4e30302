// Stand-in for GEF's org.eclipse.draw2d (served by no registry): what places a figure's children.
package org.eclipse.draw2d;

public interface LayoutManager {

	/** Places the container's children. */
	default void layout(IFigure container) {
	}

	default Object getConstraint(IFigure child) {
		return null;
	}

	default void setConstraint(IFigure child, Object constraint) {
	}

	/** The size the container wants for its children, or null when the layout has no opinion. */
	default org.eclipse.draw2d.geometry.Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
		return null;
	}

	default void remove(IFigure child) {
	}

	default void invalidate() {
	}
}
