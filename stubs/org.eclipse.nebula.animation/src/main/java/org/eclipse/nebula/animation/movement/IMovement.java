// Stand-in for the SWT widget animation library (served by no registry): maps elapsed time to progress.
package org.eclipse.nebula.animation.movement;

public interface IMovement {

	/** Progress (0 to 1) at the given fraction (0 to 1) of the duration. */
	double getValue(double step);
}
