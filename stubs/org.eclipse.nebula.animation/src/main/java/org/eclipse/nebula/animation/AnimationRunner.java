// Stand-in for the SWT widget animation library (served by no registry): runs one effect on the UI thread.
package org.eclipse.nebula.animation;

import org.eclipse.nebula.animation.effects.AbstractEffect;
import org.eclipse.swt.widgets.Display;

public class AnimationRunner {

	private static final int FRAME_MS = 15;

	private AbstractEffect effect;
	private long start;

	/** Starts the effect (cancelling the one this runner ran before); frames come from the display's timer. */
	public void runEffect(AbstractEffect newEffect) {
		if (effect != null)
			effect.cancel();
		effect = newEffect;
		start = System.currentTimeMillis();
		frame(newEffect);
	}

	private void frame(AbstractEffect current) {
		if (current != effect || current.getControl().isDisposed())
			return;
		long elapsed = Math.min(System.currentTimeMillis() - start, current.getLength());
		current.doEffect(elapsed);
		if (elapsed >= current.getLength()) {
			effect = null;
			current.done();
		} else {
			Display.getCurrent().timerExec(FRAME_MS, () -> frame(current));
		}
	}
}
