package com.privavik.eclipse.code.ui.welcome.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws its steps left to right as circles joined by bars, each step's label (and subtext) below
 * its circle. A circle is filled when its step is done; the bar leading to a step is filled to
 * that step's progress. The steps are read on every paint, so a redraw shows their current state.
 */
public class VisualProgress extends Canvas {

	private static final int STEP_WIDTH = 110;
	private static final int CIRCLE = 16;
	private static final int BAR_HEIGHT = 4;

	private final VisualStep[] steps;

	public VisualProgress(Composite parent, VisualStep... steps) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.steps = steps;
		setData("skip.css.background", "true");
		setBackground(parent.getBackground());
		addPaintListener(e -> paint(e.gc));
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setFont(UIHelper.getInstance().getNormalFont());
		Color accent = getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
		Color track = getDisplay().getSystemColor(SWT.COLOR_GRAY);
		int lineHeight = gc.getFontMetrics().getHeight();
		int cy = CIRCLE / 2 + 2;
		for (int i = 0; i < steps.length; i++) {
			int cx = i * STEP_WIDTH + STEP_WIDTH / 2;
			if (i > 0) {
				// the bar from the previous circle to this one shows this step's progress
				int x0 = cx - STEP_WIDTH + CIRCLE / 2;
				int length = STEP_WIDTH - CIRCLE;
				double fraction = Math.max(0, Math.min(1, steps[i].progress));
				gc.setBackground(track);
				gc.fillRectangle(x0, cy - BAR_HEIGHT / 2, length, BAR_HEIGHT);
				gc.setBackground(accent);
				gc.fillRectangle(x0, cy - BAR_HEIGHT / 2, (int) (length * fraction), BAR_HEIGHT);
			}
			gc.setBackground(steps[i].done ? accent : track);
			gc.fillOval(cx - CIRCLE / 2, cy - CIRCLE / 2, CIRCLE, CIRCLE);
			gc.setForeground(getForeground());
			int y = CIRCLE + 6;
			drawCentered(gc, steps[i].text, cx, y);
			if (steps[i].subtext != null) {
				drawCentered(gc, steps[i].subtext, cx, y + lineHeight);
			}
		}
	}

	private void drawCentered(GC gc, String text, int cx, int y) {
		if (text != null) {
			gc.drawText(text, cx - gc.textExtent(text).x / 2, y, true);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			gc.setFont(UIHelper.getInstance().getNormalFont());
			int lineHeight = gc.getFontMetrics().getHeight();
			return new Point(steps.length * STEP_WIDTH, CIRCLE + 6 + 2 * lineHeight + 4);
		} finally {
			gc.dispose();
		}
	}
}
