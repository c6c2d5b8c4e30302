/*
 * Mirrors one native scroll bar of a TextCanvas onto a flat scroll bar whenever the watchdog calls
 * update. The bar it reads depends on the vertical argument: SWT.VERTICAL reads the vertical bar,
 * and any other value reads the horizontal one. TextCanvasLayoutFactory passes SWT.VERTICAL. Its
 * logic matches TextCanvasHorizontalScrollBarUpdater line for line.
 */
package com.privavik.eclipse.webclipse.terminal.scrollbar.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.tm.internal.terminal.textcanvas.TextCanvas;

class TextCanvasVerticalScrollBarUpdater implements ScrollBarUpdater{

	private final TextCanvas canvas;
	private final FlatScrollBar scrollBar;
	private final int orientation;

	TextCanvasVerticalScrollBarUpdater( TextCanvas canvas, FlatScrollBar scrollBar, int vertical ) {
		this.canvas=canvas;
		this.scrollBar=scrollBar;
		this.orientation=vertical;
	}

	@Override
	public void update() {
		ScrollBar scrolledCompositeScrollBar = getScrolledCompositeScrollBar();
		scrollBar.setIncrement( scrolledCompositeScrollBar.getIncrement() );
		scrollBar.setMaximum( scrolledCompositeScrollBar.getMaximum() );
		scrollBar.setMinimum( scrolledCompositeScrollBar.getMinimum() );
		scrollBar.setPageIncrement( scrolledCompositeScrollBar.getPageIncrement() );
		scrollBar.setThumb( scrolledCompositeScrollBar.getThumb() );
		// The selection is copied after the range and thumb, so it lands inside the range just
		// set.
		scrollBar.setSelection( getSelection() );
	}

	private ScrollBar getScrolledCompositeScrollBar() {
		if(orientation==SWT.VERTICAL) {
			return canvas.getVerticalBar();
		}
		else {
			return canvas.getHorizontalBar();
		}
	}
	
	/**
	 * Uses the same orientation test as getScrolledCompositeScrollBar, so the position and the
	 * range come from one bar.
	 */
	private int getSelection() {
		if(orientation==SWT.VERTICAL) {
			return canvas.getVerticalBar().getSelection();
		}
		else {
			return canvas.getHorizontalBar().getSelection();
		}
	}
	
}
