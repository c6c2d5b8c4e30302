// Stand-in for the SWT widget animation library (served by no registry): resizes a control.
package org.eclipse.nebula.animation.effects;

import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class ResizeEffect extends AbstractEffect {

	private final Point src, dest;

	public ResizeEffect(Control control, Point src, Point dest, long duration, IMovement movement,
			Runnable onStop, Runnable onCancel) {
		super(control, duration, movement, onStop, onCancel);
		this.src = src;
		this.dest = dest;
	}

	@Override
	protected void applyEffect(double progress) {
		control.setSize(between(src.x, dest.x, progress), between(src.y, dest.y, progress));
	}
}
