package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Opens a fixed URL in the browser when a link or button is selected; the opening runs on the
 * given display's UI thread.
 */
public class OpenLinkInBrowser extends SelectionAdapter {

	private final String url;

	private final Display display;

	public OpenLinkInBrowser(String url, Display display) {
		this.url = url;
		this.display = display;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		display.asyncExec(() -> PlatformUIUtil.openLink(url));
	}
}
