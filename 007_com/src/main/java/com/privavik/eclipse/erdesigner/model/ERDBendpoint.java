/*
 * Bendpoint that stores two relative dimensions rather than an absolute location, which
 * getLocation reports as null. The pair can be set at construction or replaced together later.
 */
package com.privavik.eclipse.erdesigner.model;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class ERDBendpoint implements Bendpoint {

	private Dimension d1, d2;
	
	public ERDBendpoint() {
		super();
	}
	
	public ERDBendpoint(Dimension d1, Dimension d2) {
		super();
		this.d1 = d1;
		this.d2 = d2;
	}
	
	public Point getLocation() {
		return null;
	}

	public Dimension getFirstRelDim() {
		return d1;
	}

	public Dimension getSecondRelDim() {
		return d2;
	}

	public void setRelDims(Dimension d1, Dimension d2) {
		this.d1 = d1;
		this.d2 = d2;
	}
}
