/*
 * Switches the active window to the Angular perspective and then opens the inherited
 * getting-started cheat sheet. If the perspective is already open on the active page, run opens
 * the cheat sheet right after showPerspective. Otherwise it initializes a workbench listener first
 * and lets the perspective activation callback open the cheat sheet.
 */
package com.privavik.eclipse.code.angular.ui.handler;

import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class StartAngularCheatsheetRunnable extends OpenCheatSheetRunnable {

	private AllInOneWorkbenchListener listener = new AllInOneWorkbenchListener() {

		@Override
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			// Queued with asyncExec so the cheat sheet opens on the UI thread after the activation
			// callback returns; dispose is called on the listener before the cheat sheet opens.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					listener.dispose();
					openCheatSheetView();
				}

			});
		}

	};

	@Override
	public void run() {
		IWorkbench workbench = PlatformUIUtil.getActiveWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		try {
			// Must be read before showPerspective opens the perspective, or the listener path
			// would never be chosen.
			boolean hasAngularPerspectiveOpen = hasAngularPerspectiveOpen(window);
			if (!hasAngularPerspectiveOpen) {
				listener.initialize();
			}
			workbench.showPerspective("com.privavik.eclipse.modernweb.angular2.perspective", window);
			if (hasAngularPerspectiveOpen) {
				openCheatSheetView();
			}
		} catch (WorkbenchException ex) {
			AngularUI.getDefault().log(ex);
		}
	}

	private boolean hasAngularPerspectiveOpen(IWorkbenchWindow window) {
		IPerspectiveDescriptor[] descs = window.getActivePage().getOpenPerspectives();
		for (IPerspectiveDescriptor desc : descs) {
			if ("com.privavik.eclipse.modernweb.angular2.perspective".equals(desc.getId())) {
				return true;
			}
		}
		return false;
	}

	private void openCheatSheetView() {
		super.run();
	}

}
