package com.privavik.eclipse.modeling.model;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A bendpoint of a modeling diagram's connection kept relative to the connection's two ends (the
 * offsets from the source and from the target), so it moves with them. getLocation is null: the
 * router places it from the dimensions.
 */
public class ModelerBendpoint implements Bendpoint {

	private Dimension firstRelDim, secondRelDim;

	public ModelerBendpoint(Dimension firstRelDim, Dimension secondRelDim) {
		this.firstRelDim = firstRelDim;
		this.secondRelDim = secondRelDim;
	}

	public Point getLocation() {
		return null;
	}

	public Dimension getFirstRelDim() {
		return firstRelDim;
	}

	public Dimension getSecondRelDim() {
		return secondRelDim;
	}

	public void setRelDims(Dimension firstRelDim, Dimension secondRelDim) {
		this.firstRelDim = firstRelDim;
		this.secondRelDim = secondRelDim;
	}
}
