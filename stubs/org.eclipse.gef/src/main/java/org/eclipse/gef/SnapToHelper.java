// Stand-in for GEF's org.eclipse.gef (served by no registry): moves a point onto something to snap to.
package org.eclipse.gef;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class SnapToHelper implements PositionConstants {

	/**
	 * Snaps where (along the orientations given, HORIZONTAL and/or VERTICAL) into result; returns the
	 * orientations that were not snapped.
	 */
	public abstract int snapPoint(Request request, int snapOrientation, PrecisionPoint where, PrecisionPoint result);
}
