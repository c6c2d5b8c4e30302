// Stand-in for the SWT widget animation library (served by no registry): an effect over a duration.
package org.eclipse.nebula.animation.effects;

import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractEffect {

	protected final Control control;
	private final long duration;
	private final IMovement movement;
	private final Runnable onStop;
	private final Runnable onCancel;

	protected AbstractEffect(Control control, long duration, IMovement movement, Runnable onStop, Runnable onCancel) {
		this.control = control;
		this.duration = duration;
		this.movement = movement;
		movement.init(0, 1, (int) duration);
		this.onStop = onStop;
		this.onCancel = onCancel;
	}

	public Control getControl() {
		return control;
	}

	public long getLength() {
		return duration;
	}

	/** Applies the state at the given elapsed time; the last call has elapsed == duration. */
	public void doEffect(long elapsed) {
		applyEffect(movement.getValue(Math.min(elapsed, duration)));
	}

	protected abstract void applyEffect(double progress);

	protected static int between(int from, int to, double progress) {
		return (int) Math.round(from + (to - from) * progress);
	}

	public void done() {
		if (onStop != null)
			onStop.run();
	}

	public void cancel() {
		if (onCancel != null)
			onCancel.run();
	}
}
