/* Stand-in for the terminal view bundle, which no registry serves: finds the tab of an open terminals view
 * that shows a terminal control (the tab's data is the control). */
package org.eclipse.tm.terminal.view.ui.manager;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ConsoleManager {
	private static final ConsoleManager INSTANCE = new ConsoleManager();

	public static ConsoleManager getInstance() {
		return INSTANCE;
	}

	/** Must run on the UI thread; null when no open terminals view shows control. */
	public CTabItem findConsole(ITerminalControl control) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		if (control == null || page == null)
			return null;
		for (IViewReference ref : page.getViewReferences()) {
			IViewPart part = ref.getView(false);
			if (part instanceof ITerminalsView) {
				CTabFolder folder = part.getAdapter(CTabFolder.class);
				if (folder != null && !folder.isDisposed()) {
					for (CTabItem item : folder.getItems()) {
						if (control.equals(item.getData()))
							return item;
					}
				}
			}
		}
		return null;
	}
}
