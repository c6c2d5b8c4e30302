// Stand-in for the SWT widget animation library (served by no registry): the movement base.
package org.eclipse.nebula.animation.movement;

public abstract class AbstractMovement implements IMovement {

	protected double min;
	protected double max;
	protected int duration;

	public void init(double min, double max, int steps) {
		this.min = min;
		this.max = max;
		this.duration = steps;
	}
}
