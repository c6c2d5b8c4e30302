// Stand-in for the SWT colour widgets library (served by no registry): a swatch that shows one colour.
package net.jeeeyul.swtend.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ColorWell extends Canvas {

	private HSB selection = new HSB();

	public ColorWell(Composite parent, int style) {
		super(parent, style | SWT.BORDER | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, event -> {
			Rectangle area = getClientArea();
			Color color = new Color(getDisplay(), selection.toRGB());
			event.gc.setBackground(color);
			event.gc.fillRectangle(area);
			color.dispose();
		});
	}

	public HSB getSelection() {
		return selection;
	}

	public void setSelection(HSB selection) {
		this.selection = selection != null ? selection : new HSB();
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Rectangle trim = computeTrim(0, 0, wHint == SWT.DEFAULT ? 48 : wHint, hHint == SWT.DEFAULT ? 20 : hHint);
		return new Point(trim.width, trim.height);
	}
}
