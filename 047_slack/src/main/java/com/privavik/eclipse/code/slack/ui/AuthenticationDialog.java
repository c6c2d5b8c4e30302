/*
 * Opens a window holding an embedded browser that goes to the Slack authorize page, then waits for
 * the browser to reach the redirect address. On each completed page load, the listener compares
 * the browser location with that address. When it matches, the listener reads a status and a token
 * by running script in the page. It passes the token to SlackUtil.notifyAuthenticated, or logs a
 * warning, and then closes the window, which ends the event loop in open.
 */
package com.privavik.eclipse.code.slack.ui;

import com.privavik.eclipse.webclipse.slack.ui.AdaptStyle;
import com.privavik.eclipse.code.slack.Activator;
import com.privavik.eclipse.code.slack.SlackUtil;
import com.privavik.eclipse.code.slack.browser.ChromiumBrowser;
import com.privavik.eclipse.code.slack.browser.EclipseBrowser;
import com.privavik.eclipse.code.slack.browser.IBrowser;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class AuthenticationDialog extends Dialog {

	/**
	 * Created in createContents and read by the progress listener, so open must run before any
	 * page event arrives.
	 */
	private IBrowser browser;
	/**
	 * Kept as a field so the progress listener can close the window once authorization finishes.
	 */
	private Shell shell;
	
	public AuthenticationDialog (Shell parent) {
		super (parent);
	}

	/**
	 * Blocks the caller until the shell is disposed, which normally happens when the listener
	 * closes it after the redirect.
	 */
	public void open () {
		Display display = getParent().getDisplay();
		shell = new Shell (getParent());
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		// Centers on the parent; for example, a parent at x=100 with width 1000 and a shell of
		// width 800 gives x = 100 + 200/2 = 200.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	private void createContents(final Shell parent) {
		AdaptStyle.setBackground(parent);
		
		final Bundle chromiumBundle = Platform.getBundle("org.eclipse.swt.chromium");
		// Boolean.getBoolean is true only when the system property is set to "true", so Chromium
		// is used unless the bundle is absent or that property forces the default SWT-based
		// browser.
		if (chromiumBundle != null &&
			!Boolean.getBoolean("codemix.preview.swt.browser")) {
			
			try {
				browser = new ChromiumBrowser(parent, SWT.NONE);
			} catch (Throwable e) {
				// Any Throwable from the Chromium constructor, including linkage errors, is logged
				// with the bundle version, and the plain browser is used instead.
				Activator.getDefault().log("CodeMix failed to initialize Chromium embedded browser " +
						chromiumBundle.getVersion(), e);
				browser = new EclipseBrowser(parent, SWT.NONE);						
			}
		}
		else {
			browser = new EclipseBrowser(parent, SWT.NONE);
		}
		
		// The shell has no layout, so this explicit size is what pack() in open fits the shell
		// around.
		browser.getControl().setSize(800, 720);
		AdaptStyle.setBackground(browser.getControl());
		
		// The local page refreshes with zero delay to the authorize URL, showing a "Connecting"
		// heading meanwhile; the redirect target in that URL is the address the listener matches.
		browser.setText("<html><head><meta http-equiv=\"refresh\" "
                +"content=\"0; URL='"
                +"https://slack.com/oauth/authorize?client_id=YOUR_SLACK_CLIENT_ID&scope=im:read,mpim:read,files:write:user,identify,channels:read,groups:read,chat:write:bot,users:read,commands&redirect_url=https://www.vendor.example/admin/slack/connected/"
                +"'\" /></head><body bgcolor=\"#FFFFFF\">"
                +"<h1 style=\"color:#6E6E6E;text-align:center\">Connecting to Slack...</h1></body></html>");
		
		browser.addProgressListener(new BrowserPrigressListener());
	}
	
	private final class BrowserPrigressListener implements ProgressListener{

		@Override
		public void completed(ProgressEvent event) {
			// completed fires for every load, including the local placeholder and Slack's own
			// pages; only the redirect address is acted on.
			String location = browser.getUrl();
			if (location.contains("https://www.vendor.example/admin/slack/connected/")) {
				if (browser == null || browser.isDisposed())
					return;
				// The redirect page must define getStatus(); a null or any non-"ok" result,
				// compared ignoring case, takes the warning branch.
				String result =  (String) browser.evaluate("return getStatus();");
				if ("ok".equalsIgnoreCase(result)) {
					String token =  (String) browser.evaluate("return getToken();");
					SlackUtil.notifyAuthenticated(token);
				}
				else {
					Activator.getDefault().log(new Status(Status.WARNING, "com.privavik.eclipse.code.slack", "Unable to get authorization from slack, status is "+result));
				}
				// Closing disposes the shell, which stops the loop in open; the checks avoid
				// closing a shell that is already gone or hidden.
				if (shell != null && !shell.isDisposed() && shell.isVisible()) {
					shell.close();
				}
			}
		}

		@Override
		public void changed(ProgressEvent event) {

		}
	}
}
