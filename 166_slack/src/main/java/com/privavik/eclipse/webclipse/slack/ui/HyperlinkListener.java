package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;

import java.net.URL;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Opens its address in the external web browser when the link it listens to is clicked.
 */
public class HyperlinkListener extends MouseAdapter {

	private final String url;

	public HyperlinkListener(String url) {
		this.url = url;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			Activator.getDefault().log(e);
		}
	}
}
