/*
 * Answers theme questions for the workbench and runs code on the SWT display thread. Dark-theme
 * detection first asks the e4 theme engine, which is cached in a static field after its first
 * lookup on the UI thread. It then falls back to the stored theme preference and finally to the
 * brightness of the widget background color. Active window and shell lookups go through
 * invokeOnDisplayThread, which runs synchronously so the result is ready when it returns.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PlatformUIUtil {

	private static IThemeEngine engine;

	public static boolean isDevStyleDark() {
		// Boolean.getBoolean reads a JVM system property and is true only when its value equals
		// "true", ignoring case.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}

	public static boolean isDevStyleInUse() {
		// True only when the stored theme id is exactly this id and the bundle is also installed.
		if ("com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null))) {
			if (Platform.getBundle("com.privavik.eclipse.theming.ui") != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static boolean isDarkThemeUsed() {
		if (isEclipseDarkTheme()) {
			return true;
		}
		Color systemColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		RGB rgb = systemColor.getRGB();
		// An integer mean of the channels below 127 counts as dark. For example, 60,63,65 gives 62
		// and is dark, while 240,240,240 gives 240 and is not.
		if ((rgb.red + rgb.green + rgb.blue) / 3 < 127) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEclipseDarkTheme() {
		// The engine is only queried on the UI thread. Elsewhere, or if any step throws, the
		// preference check below decides.
		if (Display.getCurrent() != null) {
			try {
				if (engine == null) {
					IWorkbench workbench = PlatformUI.getWorkbench();
					MApplication application = workbench.getService(MApplication.class);
					IEclipseContext context = application.getContext();

					engine = context.get(IThemeEngine.class);
				}
				ITheme theme = engine.getActiveTheme();
				return theme.getId().startsWith("org.eclipse.e4.ui.css.theme.e4_dark");
			} catch (Exception e) {
			}
		}
		String activeTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null);
		// the stored id may carry a suffix, so only the prefix is compared
		if (activeTheme != null && activeTheme.startsWith("org.eclipse.e4.ui.css.theme.e4_dark"))
			return true;
		return false;
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	static class ActiveWindowSwtRunner implements Runnable {
		private IWorkbenchWindow window;

		public ActiveWindowSwtRunner() {
		}

		public IWorkbenchWindow getWindow() {
			return window;
		}

		public void computeActiveShell() {
			// Fills window synchronously, so getWindow is valid right after this returns. It stays
			// null when there is no active window.
			invokeOnDisplayThread(this);
		}

		@Override
		public void run() {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		ActiveWindowSwtRunner runner = new ActiveWindowSwtRunner();
		runner.computeActiveShell();
		return runner.getWindow();
	}

	/**
	 * Invokes given runnable on display thread
	 */
	public static void invokeOnDisplayThread(Runnable runnable) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] wnds = workbench.getWorkbenchWindows();
		if (wnds != null && wnds.length > 0) {
			// Uses the first window's display, and syncExec blocks the caller until the runnable
			// finishes. With no windows open, the runnable runs on the calling thread.
			Display dsp = wnds[0].getShell().getDisplay();
			dsp.syncExec(runnable);
		} else {
			runnable.run();
		}
	}

}
