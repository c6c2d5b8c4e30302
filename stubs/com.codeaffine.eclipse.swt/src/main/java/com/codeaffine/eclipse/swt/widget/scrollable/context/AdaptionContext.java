// Stand-in for the flat scroll bar library for SWT (served by no registry): the adapter composite, the control in
// it and the row height the bars scroll by.
package com.codeaffine.eclipse.swt.widget.scrollable.context;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scrollable;

public class AdaptionContext<T extends Scrollable> {

	private final Composite adapter;
	private final ScrollableControl<T> scrollable;
	private final int itemHeight;

	public AdaptionContext(Composite adapter, ScrollableControl<T> scrollable) {
		this(adapter, scrollable, scrollable.getItemHeight());
	}

	private AdaptionContext(Composite adapter, ScrollableControl<T> scrollable, int itemHeight) {
		this.adapter = adapter;
		this.scrollable = scrollable;
		this.itemHeight = itemHeight;
	}

	/** A copy of this context for the given row height. */
	public AdaptionContext<T> newContext(int itemHeight) {
		return new AdaptionContext<>(adapter, scrollable, itemHeight);
	}

	public Composite getAdapter() {
		return adapter;
	}

	public ScrollableControl<T> getScrollable() {
		return scrollable;
	}

	public int getItemHeight() {
		return itemHeight;
	}
}
