package org.eclipse.jface.action;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The status line's layout manager.
 * 
 * @see org.eclipse.swt.widgets.Layout
 */
public class StatusLineLayout extends Layout {

	/**
	 * Default layout data for a status line control (value 
	 * <code>StatusLineLayoutData()</code>).
	 */
	private final StatusLineLayoutData DEFAULT_DATA= new StatusLineLayoutData();

	private final StatusLine statusLine;

	StatusLineLayout(final StatusLine statusLine) {
		this.statusLine= statusLine;
	}

	@Override
	public Point computeSize(final Composite composite, final int wHint, final int hHint,
			final boolean changed) {
		// When both hints are given they are returned unchanged and no child is measured.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			return new Point(wHint, hHint);

		int totalWidth= 0;
		int maxHeight= 0;
		int totalCnt= 0;
		final Control[] children= composite.getChildren();
		for (final Control w : children) {

			boolean useWidth= true;

			// A hidden progress bar or cancel toolbar still counts toward the height, but adds no
			// width and no gap.
			if (w == statusLine.fProgressBarComposite) {
				if (!statusLine.fProgressIsVisible)
					useWidth= false;
			} else if (w == statusLine.fToolBar) {
				if (!statusLine.fCancelButtonIsVisible)
					useWidth= false;
			}

			StatusLineLayoutData data= (StatusLineLayoutData) w.getLayoutData();
			if (data == null) {
				data= DEFAULT_DATA;
			}
			final Point e= w.computeSize(data.widthHint, data.heightHint, changed);

			if (useWidth) {
				totalWidth+= e.x;
				totalCnt++;
			}
			maxHeight= Math.max(maxHeight, e.y);
		}
		// Counted children are 3 pixels apart. For example, widths 100, 50 and 20 give 170 + 2*3 =
		// 176.
		if (totalCnt > 0)
			totalWidth+= (totalCnt - 1) * 3;

		// With a max height of 20, the guess is 80 wide.
		if (totalWidth <= 0) {
			// not received the sizes yet or no subwidget has a width hint
			// -> guess
			totalWidth= maxHeight * 4;
		}
		return new Point(totalWidth, maxHeight);
	}

	@Override
	public void layout(final Composite composite, final boolean flushCache) {
		if(composite == null){
			return;
		}
		
		// Need to position the code mix control ahead of all other items
		Control codeMix= null;
		for (final Control nextChild : composite.getChildren()) {
			// The control is matched by its simple class name only. If several children match, the
			// last one wins.
			if (nextChild.getClass().getSimpleName().equals("CodeStatusBarControl")) { //$NON-NLS-1$
				codeMix= nextChild;
			}
		}
		
		// This fixes the child order that the index-based loops below rely on.
		if (codeMix != null) {
			codeMix.moveAbove(null);
			statusLine.fMessageLabel.moveBelow(codeMix);
		} else {
			statusLine.fMessageLabel.moveAbove(null);
		}
		statusLine.fToolBar.moveBelow(statusLine.fMessageLabel);
		statusLine.fProgressBarComposite.moveBelow(statusLine.fToolBar);

		final Rectangle rect= composite.getClientArea();
		final Control[] children= composite.getChildren();
		final int count= children.length;
		final int[] ws= new int[count];
		final int h= rect.height;

		// Starting at -3 means that adding width + 3 per shown child leaves exactly n-1 gaps.
		int totalWidth= -3;

		for (int i= 0; i < count; i++) {
			final Control w= children[i];
			if ((w == statusLine.fProgressBarComposite && !statusLine.fProgressIsVisible)
					|| (w == statusLine.fToolBar && !statusLine.fCancelButtonIsVisible))
				continue;

			StatusLineLayoutData data= (StatusLineLayoutData) w.getLayoutData();
			if (data == null) {
				data= DEFAULT_DATA;
			}
			final int width= w.computeSize(data.widthHint, h, flushCache).x;
			ws[i]= width;
			totalWidth+= width + 3;
		}
		int diff= rect.width - totalWidth;
		final int msg= codeMix != null ? 1 : 0;
		// The message label's slot absorbs all leftover width, which is negative when the children overflow.
		ws[msg]+= diff;

		// The message label's slot keeps at least a third of the client area. For width 300 the minimum is 100, so
		// a slot width of 70 gives diff -30. The shortfall is taken from the last children first, each
		// giving up at most its whole width.
		int msgMinWidth= rect.width / 3;
		if (ws[msg] < msgMinWidth) {
			diff= ws[msg] - msgMinWidth;
			ws[msg]= msgMinWidth;
		} else {
			diff= 0;
		}
		for (int i= count - 1; i >= 0 && diff < 0; i--) {
			final int min= Math.min(ws[i], -diff);
			ws[i]-= min;
			diff+= min + 3;
		}

		int x= rect.x;
		int y= rect.y;
		for (int i= 0; i < count; i++) {
			final Control w= children[i];
			if ((w == statusLine.fProgressBarComposite && !statusLine.fProgressIsVisible)
					|| (w == statusLine.fToolBar && !statusLine.fCancelButtonIsVisible)) {
				// Hidden controls go just past the right edge, so they are off screen but keep
				// their width.
				w.setBounds(x + rect.width, y, ws[i], h);
			} else {
				w.setBounds(x, y, ws[i], h);
				// Zero-width children get no trailing gap.
				if (ws[i] > 0)
					x+= ws[i] + 3;
			}
		}
	}
}
