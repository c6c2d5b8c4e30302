// Stand-in for the flat scroll bar library for SWT (served by no registry): lays out the control and the flat bars
// along its right and bottom edges in the adapter.
package com.codeaffine.eclipse.swt.widget.scrollable;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrollableLayout extends Layout {

	/** Thickness of a flat bar in pixels. */
	public static final int BAR_BREADTH = 8;

	private final AdaptionContext<?> context;
	private final ScrollableLayouter layouter;
	private final FlatScrollBar horizontal;
	private final FlatScrollBar vertical;
	private final CornerOverlay cornerOverlay;

	public ScrollableLayout(AdaptionContext<?> context, ScrollableLayouter layouter, FlatScrollBar horizontal,
			FlatScrollBar vertical, CornerOverlay cornerOverlay) {
		this.context = context;
		this.layouter = layouter;
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.cornerOverlay = cornerOverlay;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		return context.getScrollable().getControl().computeSize(wHint, hHint, flushCache);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		layouter.layout(context);
		Rectangle area = composite.getClientArea();
		boolean showV = shows(context.getScrollable().getControl().getVerticalBar());
		boolean showH = shows(context.getScrollable().getControl().getHorizontalBar());
		// the corner is left empty when both bars show
		int corner = showV && showH && cornerOverlay != null ? BAR_BREADTH : 0;
		place(vertical, showV, new Rectangle(area.x + area.width - BAR_BREADTH, area.y, BAR_BREADTH, area.height - corner));
		place(horizontal, showH, new Rectangle(area.x, area.y + area.height - BAR_BREADTH, area.width - corner, BAR_BREADTH));
	}

	private static boolean shows(ScrollBar bar) {
		return bar != null && bar.isVisible() && bar.getEnabled();
	}

	private static void place(FlatScrollBar bar, boolean show, Rectangle bounds) {
		if (bar == null || bar.isDisposed())
			return;
		bar.setVisible(show);
		if (show) {
			bar.setBounds(bounds);
			bar.moveAbove(null);
		}
	}
}
