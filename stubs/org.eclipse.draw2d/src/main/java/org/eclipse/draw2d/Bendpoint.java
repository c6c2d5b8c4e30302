// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a point a connection is routed through.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public interface Bendpoint {

	Point getLocation();
}
