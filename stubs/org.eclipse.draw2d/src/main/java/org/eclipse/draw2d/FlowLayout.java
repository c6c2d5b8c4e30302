// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a layout that places children in a row or a column; placing is left to the engine.
package org.eclipse.draw2d;

public class FlowLayout implements LayoutManager {

	private boolean horizontal;
	private boolean stretchMinorAxis;

	public FlowLayout() {
	}

	public FlowLayout(boolean isHorizontal) {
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
}
