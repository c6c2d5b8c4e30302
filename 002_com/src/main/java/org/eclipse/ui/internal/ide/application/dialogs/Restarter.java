/*
 * Runnable whose run restarts the running workbench through the platform UI.
 */
package org.eclipse.ui.internal.ide.application.dialogs;

import org.eclipse.ui.PlatformUI;

public class Restarter implements Runnable {
	@Override
	public void run() {
		PlatformUI.getWorkbench().restart();
	}
}
