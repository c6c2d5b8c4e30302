package com.privavik.eclipse.code.ui.welcome.flow.model;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * The camera of the cover flow: projects scene points onto the surface, with the origin at the
 * horizontal centre and at the given share of the height, and one scene unit as baseline pixels.
 */
public class Scene {

	private final double cameraDistance;
	private final double baseline;
	private final double horizon;

	public Scene(double cameraDistance, double baseline, double horizon) {
		this.cameraDistance = cameraDistance;
		this.baseline = baseline;
		this.horizon = horizon;
	}

	public double getBaseline() {
		return baseline;
	}

	/** Points at or behind the camera are pushed just in front of it. */
	public Point2D.Double project(Point3D p, Dimension dim) {
		double scale = cameraDistance / Math.max(0.01, cameraDistance + p.z);
		return new Point2D.Double(dim.width / 2.0 + p.x * scale * baseline, dim.height * horizon + p.y * scale * baseline);
	}
}
