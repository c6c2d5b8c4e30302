/*
 * Adapts the minimap canvas to the flat-scroll-bar framework by supplying the layout, the
 * selection listeners and the dispose watchdog it asks for. Drags on a flat bar flow through
 * MinimapCanvasScrollSelectionListener into the canvas's native bars. In the other direction, the
 * WatchDog drives the two updaters and a size observer, which copy native bar state back onto the
 * flat bars. Both the layout and the watchdog receive a context rebuilt from the scrollable's item
 * height.
 */
package com.privavik.eclipse.minimap.flatscroll.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.CompositeScrollableLayouter;
import com.codeaffine.eclipse.swt.widget.scrollable.CompositeSizeObserver;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayout;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayoutFactory;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayouter;
import com.codeaffine.eclipse.swt.widget.scrollable.SizeObserver;
import com.codeaffine.eclipse.swt.widget.scrollable.WatchDog;
import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;
import com.privavik.eclipse.minimap.view.MinimapCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Layout;

public class MinimapCanvasLayoutFactory extends ScrollableLayoutFactory<MinimapCanvas> {

	@Override
	public Layout create(final AdaptionContext<MinimapCanvas> context, final FlatScrollBar horizontal,
			final FlatScrollBar vertical) {
		final ScrollableLayouter layouter = new CompositeScrollableLayouter(context.getScrollable());
		return new ScrollableLayout(newContext(context), layouter, horizontal, vertical, getCornerOverlay());
	}

	@Override
	public SelectionListener createHorizontalSelectionListener(final AdaptionContext<MinimapCanvas> context) {
		// The control is cast to MinimapCanvas, and each listener is bound to one axis by its
		// orientation constant.
		return new MinimapCanvasScrollSelectionListener((MinimapCanvas) context.getScrollable().getControl(),
				SWT.HORIZONTAL);
	}

	@Override
	public SelectionListener createVerticalSelectionListener(final AdaptionContext<MinimapCanvas> context) {
		return new MinimapCanvasScrollSelectionListener((MinimapCanvas) context.getScrollable().getControl(),
				SWT.VERTICAL);
	}

	@Override
	public DisposeListener createWatchDog(final AdaptionContext<MinimapCanvas> context, final FlatScrollBar horizontal,
			final FlatScrollBar vertical) {
		final MinimapCanvas control = (MinimapCanvas) context.getScrollable().getControl();
		// Each updater gets the flat bar of its own axis together with the matching orientation,
		// so its update call reads the matching native bar.
		final ScrollBarUpdater horizontalUpdater = new MinimapCanvasHorizontalScrollBarUpdater(control, horizontal,
				SWT.HORIZONTAL);
		final ScrollBarUpdater verticalUpdater = new MinimapCanvasVerticalScrollBarUpdater(control, vertical,
				SWT.VERTICAL);
		// The size observer watches the same canvas, letting the watchdog react to size changes as
		// well as scroll changes.
		final SizeObserver sizeObserver = new CompositeSizeObserver(control);
		return new WatchDog(newContext(context), horizontalUpdater, verticalUpdater, sizeObserver);
	}

	/**
	 * Builds a fresh context from the scrollable's current item height; create and createWatchDog
	 * each call it on their own.
	 */
	private static AdaptionContext<MinimapCanvas> newContext(final AdaptionContext<MinimapCanvas> context) {
		return context.newContext(context.getScrollable().getItemHeight());
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void setThumbColor(final Color thumbColor) {
		super.setThumbColor(thumbColor);
	}

}
