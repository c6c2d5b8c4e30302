// Stand-in for the SWT widget animation library (served by no registry): moves a control.
package org.eclipse.nebula.animation.effects;

import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.widgets.Control;

public class MoveControlEffect extends AbstractEffect {

	private final int startX, endX, startY, endY;

	public MoveControlEffect(Control control, int startX, int endX, int startY, int endY, long duration,
			IMovement movement, Runnable onStop, Runnable onCancel) {
		super(control, duration, movement, onStop, onCancel);
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
	}

	@Override
	protected void applyEffect(double progress) {
		control.setLocation(between(startX, endX, progress), between(startY, endY, progress));
	}
}
