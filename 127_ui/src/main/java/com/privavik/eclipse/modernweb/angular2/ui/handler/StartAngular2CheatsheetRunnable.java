/*
 * Switches to the Angular perspective and then opens the default getting-started cheat sheet. If
 * the perspective is not open yet, a workbench listener is hooked before the switch and opens the
 * cheat sheet once activation is reported. Otherwise the cheat sheet opens right after
 * showPerspective.
 */
package com.privavik.eclipse.modernweb.angular2.ui.handler;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class StartAngular2CheatsheetRunnable extends OpenCheatSheetRunnable {

	private AllInOneWorkbenchListener listener = new AllInOneWorkbenchListener() {
		@Override
		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective) {
			// Opening is deferred until the activation event has finished. The listener disposes
			// itself first, so it fires only once.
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
			boolean hasAngularPerspectiveOpen = hasAngularPerspectiveOpen(window);

			// hook on perspective opened
			if (!hasAngularPerspectiveOpen) {
				// The listener must be hooked before showPerspective, or the activation event
				// would be missed.
				listener.initialize();
			}

			// open the perspective
			workbench.showPerspective("com.privavik.eclipse.modernweb.angular2.perspective",
					window);

			// perspective was already open, so open the cheat sheet right away
			if (hasAngularPerspectiveOpen) {
				openCheatSheetView();
			}

		} catch (WorkbenchException ex) {
			Angular2UIPlugin.getDefault().log(ex);
		}
	}

	/**
	 * Only the active page of the given window is searched.
	 */
	private boolean hasAngularPerspectiveOpen(IWorkbenchWindow window) {
		IPerspectiveDescriptor[] descs = window.getActivePage()
				.getOpenPerspectives();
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
