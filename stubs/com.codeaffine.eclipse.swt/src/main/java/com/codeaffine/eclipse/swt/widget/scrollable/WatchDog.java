// Stand-in for the flat scroll bar library for SWT (served by no registry): keeps the flat bars in step with the
// native ones while the adapter lives, and lays the adapter out again when the control's size changes.
package com.codeaffine.eclipse.swt.widget.scrollable;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class WatchDog implements DisposeListener, Runnable {

	/** Milliseconds between two checks. */
	static final int DELAY = 100;

	private final AdaptionContext<?> context;
	private final ScrollBarUpdater horizontalUpdater;
	private final ScrollBarUpdater verticalUpdater;
	private final SizeObserver sizeObserver;
	private boolean disposed;

	public WatchDog(AdaptionContext<?> context, ScrollBarUpdater horizontalUpdater, ScrollBarUpdater verticalUpdater,
			SizeObserver sizeObserver) {
		this.context = context;
		this.horizontalUpdater = horizontalUpdater;
		this.verticalUpdater = verticalUpdater;
		this.sizeObserver = sizeObserver;
		context.getAdapter().getDisplay().timerExec(DELAY, this);
	}

	@Override
	public void run() {
		Composite adapter = context.getAdapter();
		if (disposed || adapter.isDisposed() || context.getScrollable().getControl().isDisposed())
			return;
		// a flat bar follows a native bar only where the control has one
		if (context.getScrollable().getControl().getHorizontalBar() != null)
			horizontalUpdater.update();
		if (context.getScrollable().getControl().getVerticalBar() != null)
			verticalUpdater.update();
		if (sizeObserver.mustLayoutAdapter())
			adapter.layout();
		adapter.getDisplay().timerExec(DELAY, this);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		disposed = true;
	}
}
