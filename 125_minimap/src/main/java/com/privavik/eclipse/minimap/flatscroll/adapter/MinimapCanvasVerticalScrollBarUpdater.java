/*
 * Mirrors the canvas's native scroll bar onto a flat scroll bar by copying increment, maximum,
 * minimum, page increment, thumb and selection each time the watchdog calls update. The source bar
 * is picked by the orientation argument, not by the class name. The layout factory creates this
 * class with SWT.VERTICAL and the vertical flat bar.
 */
package com.privavik.eclipse.minimap.flatscroll.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;
import com.privavik.eclipse.minimap.view.MinimapCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ScrollBar;

class MinimapCanvasVerticalScrollBarUpdater implements ScrollBarUpdater {

	private final FlatScrollBar scrollBar;

	private final MinimapCanvas canvas;

	private final int orientation;

	MinimapCanvasVerticalScrollBarUpdater(final MinimapCanvas canvas, final FlatScrollBar scrollBar,
			final int orientation) {
		super();
		this.canvas = canvas;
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
		// Selection is set after the range and thumb, so it is applied against the values just
		// copied.
		scrollBar.setSelection(getSelection());
	}

	private ScrollBar getScrolledCompositeScrollBar() {
		if (orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar();
		}
		return canvas.getHorizontalBar();
	}

	/**
	 * This resolves to the same native bar as getScrolledCompositeScrollBar for the given
	 * orientation.
	 */
	private int getSelection() {
		if (orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar().getSelection();
		}
		return canvas.getHorizontalBar().getSelection();
	}

}
