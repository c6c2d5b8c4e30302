package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Opens a fixed URL in the browser when a forms hyperlink is activated; the opening runs on the
 * given display's UI thread.
 */
public class OpenHyperlinkInBrowser extends HyperlinkAdapter {

	private final String url;

	private final Display display;

	public OpenHyperlinkInBrowser(String url, Display display) {
		this.url = url;
		this.display = display;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		display.asyncExec(() -> PlatformUIUtil.openLink(url));
	}
}
