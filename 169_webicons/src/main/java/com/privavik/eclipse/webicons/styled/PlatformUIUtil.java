/*
 * Static helpers that decide which theme is active and open links. The dark checks either read the
 * CSS theme id from instance-scope preferences or sample the widget background color, and
 * isEclipseOrDevStyleDark combines two of them, moving to the UI thread when needed because
 * Display.getSystemColor must run there. openLink sends web and file URLs to the workbench's
 * external browser and hands anything else to the operating system.
 */
package com.privavik.eclipse.webicons.styled;

import com.privavik.eclipse.webicons.internal.WebIconsActivator;

import java.net.URL;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class PlatformUIUtil {

	// Off the UI thread the check is re-run synchronously on the UI thread
	public static boolean isEclipseOrDevStyleDark() {
		if (Display.getCurrent() != null) {
			if (isDarkThemeUsed())
				return true;
			return isEclipseDarkTheme();
		}

		CompletableFuture<Boolean> result = new CompletableFuture<Boolean>();
		// syncExec blocks until the nested call, now on the UI thread, has completed the future,
		// so get() returns at once; an interrupt or failure falls through to false.
		Display.getDefault().syncExec(() -> result.complete(isEclipseOrDevStyleDark()));

		try {
			return result.get();
		} catch (Exception e) {
			//just in case
		}

		return false;
	}

	public static boolean isEclipseDarkTheme() {
		String activeTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null);
		// This is a prefix match, so any theme id that starts with the dark theme id counts; no
		// stored id (null) means not dark.
		if (activeTheme != null && activeTheme.startsWith("org.eclipse.e4.ui.css.theme.e4_dark")) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if a dark theme is being used
	 */
	public static boolean isDarkThemeUsed() {
		Display display = Display.getDefault();
		Color white = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		RGB wrgb = white.getRGB();

		// Integer average of the background channels: 60,63,65 gives 62 and counts as dark, while
		// 240,240,240 gives 240 and does not.
		int avg = (wrgb.red + wrgb.green + wrgb.blue) / 3;

		if (avg < 127) {
			return true;
		}
		return false;
	}

	public static boolean isDevStyleInUse() {
		// Exact match against a single theme id, unlike the prefix test in isEclipseDarkTheme.
		return "com.privavik.eclipse.themes.dark"
				.equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
	}

	public static boolean isDevStyleDark() {
		// Reads a JVM system property and is true only when it is set to "true", ignoring case.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}

	public static boolean openLink(String href) {

		if ((href.startsWith("file:") || href.startsWith("http:") || href.startsWith("https:"))) {

			if (href.startsWith("file:")) {
				href = href.substring(5);
				while (href.startsWith("/")) {
					href = href.substring(1);
				}

				href = "file:///" + href;
			}
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();

			try {
				IWebBrowser browser = support.getExternalBrowser();
				browser.openURL(new URL(href));
				return true;
			} catch (Exception e) {
				WebIconsActivator.getDefault().log(e);
			}
			return false;
		} else {
			// Other strings, such as mailto: links or plain paths, go to the program the OS
			// associates with them; the return value is Program.launch's success flag. href must
			// be non-null in every branch.
			return Program.launch(href);
		}

	}

}
