/*
 * Copies the state of one native TextCanvas scroll bar onto a flat replacement scroll bar. The
 * watchdog built in TextCanvasLayoutFactory calls update. It reads the native bar chosen by the
 * orientation given at construction and pushes that bar's increment, range, page increment, thumb
 * and selection onto the flat bar. SWT.VERTICAL reads the vertical bar, and any other value reads
 * the horizontal one.
 */
package com.privavik.eclipse.webclipse.terminal.scrollbar.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.tm.internal.terminal.textcanvas.TextCanvas;

class TextCanvasHorizontalScrollBarUpdater implements ScrollBarUpdater{

	private final FlatScrollBar scrollBar;
	private final TextCanvas canvas;
	private final int orientation;

	TextCanvasHorizontalScrollBarUpdater( TextCanvas control, FlatScrollBar scrollBar, int orientation ) {
		canvas=control;
		this.scrollBar=scrollBar;
		this.orientation=orientation;
	}

	@Override
	public void update() {
		ScrollBar scrolledCompositeScrollBar = getScrolledCompositeScrollBar();
		scrollBar.setIncrement( scrolledCompositeScrollBar.getIncrement() );
		scrollBar.setMaximum( scrolledCompositeScrollBar.getMaximum() );
		scrollBar.setMinimum( scrolledCompositeScrollBar.getMinimum() );
		scrollBar.setPageIncrement( scrolledCompositeScrollBar.getPageIncrement() );
		scrollBar.setThumb( scrolledCompositeScrollBar.getThumb() );
		// The selection is applied last, after the range and thumb it must fit into have been
		// copied.
		scrollBar.setSelection( getSelection() );
	}

	private ScrollBar getScrolledCompositeScrollBar() {
		if(orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar();
		}
		else {
			return canvas.getHorizontalBar();
		}
	}
	
	/**
	 * Reads the same bar that getScrolledCompositeScrollBar picks, so the selection and the range
	 * always come from one bar.
	 */
	private int getSelection() {
		if(orientation == SWT.VERTICAL) {
			return canvas.getVerticalBar().getSelection();
		}
		else {
			return canvas.getHorizontalBar().getSelection();
		}
	}
	
}
