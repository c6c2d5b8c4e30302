package com.privavik.eclipse.codetogether.terminals;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

/**
 * The tab that shows a terminal, the view that holds it and which terminal view made it. The tab's
 * image is kept as it was when the handle was made, so that it can be put back when sharing stops.
 */
public final class TerminalTabHandle {

	public enum Originator {
		TERMINAL, TERMINAL_PLUS
	}

	private final IViewPart view;
	private final CTabItem tabItem;
	private final Originator originator;
	private final Image initialTabImage;

	public TerminalTabHandle(IViewPart view, CTabItem tabItem, Originator originator) {
		this.view = view;
		this.tabItem = tabItem;
		this.originator = originator;
		this.initialTabImage = tabItem != null && !tabItem.isDisposed() ? tabItem.getImage() : null;
	}

	public IViewPart getView() {
		return view;
	}

	public CTabItem getTabItem() {
		return tabItem;
	}

	public Originator getOriginator() {
		return originator;
	}

	public Image getInitialTabImage() {
		return initialTabImage;
	}
}
