package com.privavik.eclipse.webclipse.terminal.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Terminal view manager for Terminal+. The implementation can handle multiple
 * open perspectives in workbenches. The designated Terminal+ view can be
 * implemented as standalone tabs in each perspective.
 */
public class TerminalViewsManager {

	/**
	 * Returns a Terminal+ view associated with the active window page of an
	 * active window. If no view is open, it is opened (if allowed by user).
	 * 
	 * @param open
	 *            flag if the view can be opened if it was not found
	 * @return Terminal+ view or null if none could be found or created
	 * @exception IllegalStateException
	 *                called on open it it needs to be opened and it was not open
	 *                and we are not on user interface thread
	 */
	public static ITerminalView getActiveWorkbenchPageTerminalView(boolean open) {
		return getTerminalView(PlatformUIUtil.getActivePage(), open);
	}

	/**
	 * Returns a Terminal+ view associated with the given workbench window. If
	 * no view is open, it is opened (if allowed by user).
	 * 
	 * @param page
	 *            non null window page where view is to be located or opened
	 * @param open
	 *            flag if the view can be opened if it was not found
	 * @return Terminal+ view or null if none could be found or created
	 * @exception IllegalStateException
	 *                called on open it it needs to be opened and it was not open
	 *                and we are not on user interface thread
	 */
	public static ITerminalView getTerminalView(IWorkbenchPage page,
			boolean open) {
		// first look for open Terminal+ view in this worskapce
		IViewPart view = null;

		// Opening a view needs the UI thread. Display.findDisplay returns null on any other
		// thread, so the call fails before touching the page. Lookup with open false may run on
		// any thread.
		if (open && null == Display.findDisplay(Thread.currentThread()))
			throw new IllegalStateException(
					"Cannot open Terminal+ if needed on non-UI thread"); //$NON-NLS-1$

		for (IViewReference ref : page.getViewReferences()) {
			// Only the primary instance, the one with no secondary id, counts. Other instances of
			// the same view are skipped.
			if (ref.getId().equals(ITerminalView.ID)
					&& null == ref.getSecondaryId()) {
				// getView(open) restores the part only when opening is allowed. Otherwise a
				// reference whose part was never created gives null, and with open false that null
				// is returned.
				view = ref.getView(open);
				break;
			}
		}
		// no view, create a new one if requested
		if (null == view && open) {
			try {
				// The null secondary id makes the new view the primary instance, which the loop
				// above finds on later calls. VIEW_ACTIVATE also activates it.
				view = page.showView(ITerminalView.ID, null,
						IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				// should not happen
				TerminalPlugin.getDefault().log(e);
			}
		}
		if (view instanceof ITerminalView)
			return (ITerminalView) view;

		// this should not happen since it's the same bundle.
		if (null != view) {
			// should not happen
			TerminalPlugin
					.getDefault()
					.log(
							"Terminal Plus view class {0} does not implement ITerminalView interface",
							new String[] { view.getClass().toString() });
		}

		return null;
	}

	/**
	 * Returns a list of open Terminal+ views open in at least one editor
	 * perspective.
	 * 
	 * @return array of opened Terminal+ views, never null.
	 */
	public static ITerminalView[] getTerminalViews() {
		List<ITerminalView> result = new ArrayList<ITerminalView>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench()
				.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				// With open false this never creates a view and never throws the non-UI-thread
				// exception. Pages whose view was never restored are left out.
				ITerminalView view = getTerminalView(page, false);
				if (null != view)
					result.add(view);
			}
		}
		return result.toArray(new ITerminalView[result.size()]);
	}

}
