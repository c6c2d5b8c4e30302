/*
 * Copies the state of one of the canvas's native scroll bars onto a flat scroll bar: increment,
 * maximum, minimum, page increment, thumb and selection, in that order. Despite the class name,
 * which native bar is read depends only on the orientation argument. The layout factory builds
 * this class with SWT.HORIZONTAL and pairs it with the horizontal flat bar.
 */
package com.privavik.eclipse.minimap.flatscroll.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;
import com.privavik.eclipse.minimap.view.MinimapCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ScrollBar;

class MinimapCanvasHorizontalScrollBarUpdater implements ScrollBarUpdater {

	private final FlatScrollBar scrollBar;

	private final MinimapCanvas canvas;

	private final int orientation;

	MinimapCanvasHorizontalScrollBarUpdater(final MinimapCanvas control, final FlatScrollBar scrollBar,
			final int orientation) {
		super();
		canvas = control;
		this.scrollBar = scrollBar;
		this.orientation = orientation;
	}

	@Override
	public void update() {
		final ScrollBar scrolledCompositeScrollBar = getScrolledCompositeScrollBar();
		scrollBar.setIncrement(scrolledCompositeScrollBar.getIncrement());
		scrollBar.setMaximum(scrolledCompositeScrollBar.getMaximum());
		scrollBar.setMinimum(scrolledCompositeScrollBar.getMinimum());
		scrollBar.setPageIncrement(scrolledCompositeScrollBar.getPageIncrement());
		scrollBar.setThumb(scrolledCompositeScrollBar.getThumb());
		// The selection is copied last, after the range and thumb it has to fit within.
		scrollBar.setSelection(getSelection());
	}

	private ScrollBar getScrolledCompositeScrollBar() {
		if (orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar();
		}
		return canvas.getHorizontalBar();
	}

	/**
	 * This reads the same native bar that getScrolledCompositeScrollBar picks for this
	 * orientation.
	 */
	private int getSelection() {
		if (orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar().getSelection();
		}
		return canvas.getHorizontalBar().getSelection();
	}

}
