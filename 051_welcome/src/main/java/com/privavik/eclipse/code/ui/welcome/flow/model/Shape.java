/*
 * Base type for items placed in a 3D scene. Each item has a location, a rotation and an integer
 * position relative to the centre item. Subclasses decide hit testing and painting.
 */
package com.privavik.eclipse.code.ui.welcome.flow.model;

import com.privavik.eclipse.code.ui.welcome.flow.Configuration;

import java.awt.Dimension;
import java.awt.Graphics;

public abstract class Shape {
	/**
	 * Defaults to 0 until setIndexFromCenter is called.
	 */
	private int indexFromCenter;

	/**
	 * New shapes start at the origin with zero rotation, so getLocation and getRotationMatrix
	 * never return null unless a setter is given null.
	 */
	public Shape() {
		setLocation(new Point3D(0, 0, 0));
		setRotationMatrix(new RotationMatrix(0, 0, 0));
	}

	public Point3D getLocation() {
		return location;
	}

	public void setLocation(Point3D location) {
		this.location = location;
	}

	public RotationMatrix getRotationMatrix() {
		return rotationMatrix;
	}

	public void setRotationMatrix(RotationMatrix rotationMatrix) {
		this.rotationMatrix = rotationMatrix;
	}

	public abstract boolean contains(Point3D point);

	public abstract void paint(Graphics g, Scene scene, Dimension dim, boolean focused, Configuration config,
			boolean preview);

	private Point3D location;

	private RotationMatrix rotationMatrix;

	public void setIndexFromCenter(int indexFromCenter) {
		this.indexFromCenter = indexFromCenter;
	}

	public int getIndexFromCenter() {
		return indexFromCenter;
	}
}
