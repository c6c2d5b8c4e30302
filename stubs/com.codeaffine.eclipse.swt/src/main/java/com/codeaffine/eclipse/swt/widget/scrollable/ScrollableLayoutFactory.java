// Stand-in for the flat scroll bar library for SWT (served by no registry): what adapting one kind of scrollable
// control to flat bars takes (its layout, its bar listeners, its watch dog).
package com.codeaffine.eclipse.swt.widget.scrollable;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

public abstract class ScrollableLayoutFactory<T extends Scrollable> {

	private final CornerOverlay cornerOverlay = new CornerOverlay();
	private Color thumbColor;

	public abstract Layout create(AdaptionContext<T> context, FlatScrollBar horizontal, FlatScrollBar vertical);

	public abstract SelectionListener createHorizontalSelectionListener(AdaptionContext<T> context);

	public abstract SelectionListener createVerticalSelectionListener(AdaptionContext<T> context);

	public abstract DisposeListener createWatchDog(AdaptionContext<T> context, FlatScrollBar horizontal,
			FlatScrollBar vertical);

	public void setThumbColor(Color thumbColor) {
		this.thumbColor = thumbColor;
	}

	public Color getThumbColor() {
		return thumbColor;
	}

	protected CornerOverlay getCornerOverlay() {
		return cornerOverlay;
	}
}
