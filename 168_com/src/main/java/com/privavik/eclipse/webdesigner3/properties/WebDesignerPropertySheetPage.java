package com.privavik.eclipse.webdesigner3.properties;

import org.eclipse.wst.sse.ui.internal.properties.ConfigurablePropertySheetPage;

/**
 * Property sheet page that runs a given callback each time the
 * {@link #refresh()} method is called.
 */
public final class WebDesignerPropertySheetPage extends
		ConfigurablePropertySheetPage {

	private final Runnable postRefresh;

	private boolean isRefreshing;

	public WebDesignerPropertySheetPage(Runnable postRefresh) {
		this.postRefresh = postRefresh;
	}

	/**
	 * Refreshes the sheet and then runs the post-refresh callback.
	 */
	public void refresh() {
		// lets make sure we are not reentrant
		if (!isRefreshing) {
			// The flag is set before super.refresh() so that a refresh started from inside the
			// superclass or the callback is skipped instead of recursing.
			isRefreshing = true;
			super.refresh();
			postRefresh.run();
			isRefreshing = false;
		}
	}

}
