// Stand-in for the SWT widget animation library (served by no registry): slow start, slow end.
package org.eclipse.nebula.animation.movement;

public class LinearInOut extends AbstractMovement {

	@Override
	public double getValue(double step) {
		double t = duration <= 0 ? 1 : step / duration;
		double progress = t < 0.5 ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
		return min + (max - min) * progress;
	}
}
