package com.privavik.eclipse.code.ui.welcome.flow.model;

/**
 * A point in the cover-flow scene: x to the right, y down, z away from the viewer, in units of
 * the baseline size.
 */
public class Point3D {

	public final double x;
	public final double y;
	public final double z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
