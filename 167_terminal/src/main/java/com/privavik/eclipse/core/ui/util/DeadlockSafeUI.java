package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the UI thread and waits for it. On the UI thread the work runs at once, so a caller
 * there does not wait on itself.
 */
public class DeadlockSafeUI {

	public static void syncExec(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread())
			runnable.run();
		else
			display.syncExec(runnable);
	}
}
