package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The shell that live preview's dialogs open over: the active workbench window's, else the
 * display's active shell. Called on the UI thread.
 */
public class ShellUtil {

	public static Shell getShell() {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window.getShell();
			}
		}
		return Display.getDefault().getActiveShell();
	}
}
