// Stand-in for the SWT widget animation library (served by no registry): slow start, slow end.
package org.eclipse.nebula.animation.movement;

public class LinearInOut implements IMovement {

	@Override
	public double getValue(double step) {
		return step < 0.5 ? 2 * step * step : 1 - 2 * (1 - step) * (1 - step);
	}
}
