// Stand-in for the SWT widget animation library (served by no registry): a value that moves from min to max over a
// number of steps.
package org.eclipse.nebula.animation.movement;

public interface IMovement {

	void init(double min, double max, int steps);

	/** The value (min to max) at the given step (0 to steps). */
	double getValue(double step);
}
